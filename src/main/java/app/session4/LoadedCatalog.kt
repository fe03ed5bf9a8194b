/*
 * Holds the four Result outcomes of one catalog load and turns any failures into messages through
 * ErrorStrings. A missing exception message falls back to unknownError.
 */
package app.session4

import com.dalvaro.andcode.core.api.ProviderCatalog

internal data class LoadedCatalog(
    val sessions: Result<List<SessionSnapshot>>,
    val providers: Result<ProviderCatalog>,
    val agents: Result<List<AgentSnapshot>>,
    val workspaces: Result<List<WorkspaceRoot>>,
) {
    /**
     * Only the agents error collapses whitespace around line breaks into a single space, so "a \n
     * b" becomes "a b".
     */
    fun formatAgentsError(messages: ErrorStrings): String? = agents.exceptionOrNull()?.let { error ->
        messages.format(errorMessage(error, messages.unknownError).replace(Regex("""\s*\n\s*"""), " "))
    }

    fun buildErrorMessages(messages: ErrorStrings): List<String> {
        val sessionsError = sessions.exceptionOrNull()?.let { error ->
            messages.sessionError(errorMessage(error, messages.unknownError))
        }
        val providerError = providers.exceptionOrNull()?.let { error ->
            messages.providerError(errorMessage(error, messages.unknownError))
        }
        val agentError = formatAgentsError(messages)
        val workspaceError = workspaces.exceptionOrNull()?.let { error ->
            messages.workspaceError(errorMessage(error, messages.unknownError))
        }
        // Messages come in a fixed order: sessions, providers, agents, workspaces. When every load
        // succeeded, the list is empty.
        return listOfNotNull(sessionsError, providerError, agentError, workspaceError)
    }
}
