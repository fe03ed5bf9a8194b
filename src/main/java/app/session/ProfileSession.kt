package app.session

import app.agent.status.AgentId
import app.agent.status.ConnectionAuth
import app.agent.status.Connected
import app.agent.status.PermissionMode
import app.agent.status.ProviderCapabilities
import app.agent.status.ProviderLocation
import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import app.agent.status.Unavailable
import app.agent.status.WorkspaceRef
import app.agent.status.WorkspaceSessions
import com.dalvaro.andcode.core.api.OpenCodeApi
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeProtocol
import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * An OpenCode server reached over its HTTP API: a saved remote server, or the one the app runs
 * on the device ([location] LOCAL). Every operation goes to [api].
 */
open class ProfileSession(
    val profile: ConnectionProfile,
    private val api: OpenCodeApi,
    override val location: ProviderLocation = ProviderLocation.REMOTE,
    override val agent: AgentId? = null,
) : SessionClient, OpenCodeApi by api {
    override val id: String get() = profile.id

    override val displayName: String get() = profile.name

    override val scope: ProviderScope =
        if (location == ProviderLocation.LOCAL) ProviderScope.LOCAL else ProviderScope.REMOTE

    /** The full OpenCode feature set; files are edited in place only on this device, and messages only on a V1 server (the V2 API deletes none). */
    override val capabilities get() = ProviderCapabilities(
        true, true, true, true, true, false, true, (api as? ProtocolDetectingOpenCodeApi)?.protocol != OpenCodeProtocol.V2, true, true, true,
        location == ProviderLocation.LOCAL, 0,
    )

    private val status = MutableStateFlow<ConnectionAuth>(ConnectionAuth.Checking)
    override val statusFlow: StateFlow<ConnectionAuth> = status.asStateFlow()

    /** Probes the server: its version when it answers, the failure otherwise. */
    override suspend fun refresh() {
        checkHealth()
    }

    /**
     * Every health check sets the status: the catalog checks a connection when it is picked (the
     * drawer, the workspaces page) or refreshed, and does not go through [refresh]. A check
     * cancelled (another connection picked meanwhile) leaves the status as it was.
     */
    override suspend fun checkHealth(): Result<OpenCodeHealth> = runCatching { health() }.onFailure { if (it is CancellationException) throw it }.also { result ->
        status.value = result.fold(
            onSuccess = { Connected(it.version) },
            onFailure = { Unavailable(it.message ?: it.javaClass.simpleName) },
        )
    }

    override suspend fun replyPermission(sessionId: String, requestId: String, response: PermissionMode, remember: Boolean): Boolean =
        api.respondPermission(sessionId, requestId, response.value, remember)

    override suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean): Boolean =
        api.respondPermission(sessionId, permissionId, response, remember)

    /**
     * With no folder named, every session of the server: an OpenCode 1.x server lists only the
     * project it runs in, so the sessions of each of its projects are read too.
     */
    override suspend fun sessions(directory: String): List<OpenCodeSession> =
        if (directory.isNotBlank()) api.sessions(directory) else sessionsOf(runCatching { api.projects() }.getOrDefault(emptyList()))

    /** The sessions the server lists with no folder named, and those of each of [projects]. */
    private suspend fun sessionsOf(projects: List<OpenCodeProject>): List<OpenCodeSession> =
        (api.sessions("") + projects.mapNotNull { it.worktree }.flatMap { runCatching { api.sessions(it) }.getOrDefault(emptyList()) }).distinctBy { it.id }

    /** The server's working directory first, then the folders of its sessions and projects (read once for both). */
    override suspend fun listProjects(): List<WorkspaceRef> {
        val directory = runCatching { pathInfo().directory }.getOrNull()
        val projects = projects()
        return WorkspaceSessions.collectWorkspaces(directory, sessionsOf(projects), projects)
    }
}
