package app.agent.status

import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.flow.StateFlow

/**
 * One connection the app can use: a remote or local OpenCode server, or an agent runtime on the
 * device. [ConnectionManager] holds them and selects one.
 */
interface SessionClient : AssistantRepository {
    /** Stable id of the connection, kept as the selected connection. */
    val id: String

    val displayName: String

    /** The agent runtime behind the connection; null for a plain OpenCode server. */
    val agent: AgentId?

    val scope: ProviderScope

    val location: ProviderLocation

    val capabilities: ProviderCapabilities

    /** Whether the runtime is installed and answering. */
    val statusFlow: StateFlow<ConnectionAuth>

    /** Re-reads the runtime's state (install, version, sign-in). */
    suspend fun refresh()

    /** The health check, with a failure kept in the result instead of thrown. */
    suspend fun checkHealth(): Result<OpenCodeHealth> = runCatching { health() }

    /** The workspaces (project folders) the runtime knows. */
    suspend fun listProjects(): List<WorkspaceRef>

    /** Deletes a session known only by id: its directory is read from the server first. */
    suspend fun deleteSession(sessionId: String): Boolean = deleteSession(sessionId, session(sessionId).directory.orEmpty())

    /** Archives a session known only by id, in the directory the server holds it under. */
    suspend fun archiveSession(sessionId: String): OpenCodeSession = archiveSession(sessionId, session(sessionId).directory.orEmpty())
}
