/*
 * Merges several session lists into one list with one entry per id. It also builds workspace
 * entries from the active directory, the session directories and the project worktrees.
 */
package app.agent.status

import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object WorkspaceSessions {
    val sessionsState = MutableStateFlow<Any?>(null).asStateFlow()

    /**
     * For each session id, keeps the copy with the latest updated time, falling back to created.
     * On a tie, the copy later in the flattened order wins. Copies of one id at 5 and 9 keep the 9
     * one, and the result is sorted newest first.
     */
    fun latestPerId(sessionLists: List<List<OpenCodeSession>>): List<OpenCodeSession> =
        LinkedHashMap<String, OpenCodeSession>().apply {
            sessionLists.flatten().forEach { session ->
                val existing = get(session.id)
                val sessionTimestamp = session.time.updated ?: session.time.created
                val existingTimestamp = existing?.let { previous ->
                    previous.time.updated ?: previous.time.created
                } ?: Long.MIN_VALUE
                if (existing == null || sessionTimestamp >= existingTimestamp) {
                    put(session.id, session)
                }
            }
        }.values.sortedWith(compareByDescending { it.time.updated ?: it.time.created })

    /**
     * Entries are keyed by trimmed path, and blank paths and "/" are skipped. The name comes from
     * a nonblank override, else a name already stored, else the last path segment, so
     * "/home/x/proj/" gives "proj". Projects are added last with their names, so a project name
     * replaces a segment name stored earlier for the same path. Output follows first insertion,
     * active directory first.
     */
    fun collectWorkspaces(
        activeDirectory: String?,
        sessions: List<OpenCodeSession>,
        projects: List<OpenCodeProject>
    ): List<WorkspaceRef> {
        val workspaces = mutableMapOf<String, WorkspaceRef>()

        fun addWorkspace(path: String?, nameOverride: String? = null) {
            path ?: return
            val normalized = path.trim().takeIf { it.isNotEmpty() && it != "/" } ?: return
            val fallbackName = normalized
                .trimEnd('/', '\\')
                .substringAfterLast('/')
                .substringAfterLast('\\')
                .ifBlank { normalized }
            val existing = workspaces[normalized]
            workspaces[normalized] = WorkspaceRef(
                id = normalized,
                name = nameOverride?.trim()?.takeIf { it.isNotEmpty() }
                    ?: existing?.name
                    ?: fallbackName,
                path = normalized
            )
        }

        addWorkspace(activeDirectory)
        sessions.forEach { session ->
            addWorkspace(session.directory)
        }
        projects.asSequence().filterNot { it.worktree.isNullOrBlank() }.forEach { project ->
            addWorkspace(project.worktree, project.name)
        }

        return workspaces.values.toList()
    }
}
