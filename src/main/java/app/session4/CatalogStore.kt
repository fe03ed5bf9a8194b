/*
 * Keeps the catalog of the selected connection (health, sessions, providers, agents and
 * workspaces) in one state flow, rebuilt by loadConnectionState under a mutex so loads never
 * interleave. The public refresh methods launch that load in the given scope, and some of them
 * also reload the agents into healthState or refresh the session list of every connection. Agents
 * also load through connect, which keeps at most one agent-loading job and cancels it when the
 * selection moves to another connection. Writes compare the runtime id with the current selection
 * at several points, so results for a connection that is no longer selected are dropped.
 */
package app.session4

import app.agent.status.ConnectionManager
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.OpenCodeAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CatalogStore(
    internal val stateStore: ConnectionManager,
    private val scope: CoroutineScope,
    internal val providerRepository: ProviderCatalogCache?,
    private val messages: MessageSet
) {
    /**
     * Starts as an empty catalog for whatever connection is selected at construction, which may be
     * null.
     */
    internal val stateFlow: MutableStateFlow<RuntimeCatalogState> = MutableStateFlow(RuntimeCatalogState(runtime = stateStore.selectedFlow.value))
    val state: StateFlow<RuntimeCatalogState> = stateFlow.asStateFlow()
    /** The catalog as the workspace screen follows it. */
    val status: StateFlow<RuntimeCatalogState> get() = state
    /**
     * Serializes loadConnectionState, so a second load of the same or another connection waits
     * until the first has built its state.
     */
    private val mutex: Mutex = Mutex()
    /**
     * Connection id and job of the agent load started by connect; read and replaced only under
     * lock.
     */
    private var activeJob: Pair<String, Job>? = null
    private val lock: Any = Any()
    /**
     * Holds the agents list filled by refreshHealth, typed as a plain list.
     */
    private val healthFlow: MutableStateFlow<List<Any>> = MutableStateFlow(emptyList())
    val healthState: StateFlow<List<Any>> = healthFlow.asStateFlow()

    /** The sessions of every connection, oldest first, as the session list shows them. */
    val runtimeSessions: MutableStateFlow<List<RuntimeSessionRef>> = MutableStateFlow(emptyList())
    val sessions: StateFlow<List<RuntimeSessionRef>> get() = runtimeSessions

    /**
     * Three coroutines start at construction; the first two each begin a load of the selected
     * connection, and the mutex runs those loads one after the other.
     */
    init {
        scope.launch {
            val ref = stateStore.selectedFlow.value ?: return@launch
            loadConnectionState(ref)
        }
        scope.launch {
            syncAndRefresh()
        }
        // Follows the selection: another connection starts from a blank catalog and loads.
        scope.launch { SessionStateCollector(this@CatalogStore)(this) }
    }

    internal suspend fun loadConnectionState(connection: SessionClient) {
        mutex.withLock {
            // A load that waited on the mutex for a connection that is no longer selected does
            // nothing.
            if (stateStore.selectedFlow.value?.id != connection.id) {
                return
            }
            // Switching runtime resets everything; reloading the same runtime keeps its data
            // visible and shows agents as loading only when none are known yet.
            stateFlow.update { current ->
                if (current.runtime?.id != connection.id) {
                    RuntimeCatalogState(runtime = connection, isRefreshing = true, agentsLoading = true, agentFallbackActive = true)
                } else {
                    current.copy(runtime = connection, isRefreshing = true, error = null, agentsLoading = !hasItems(current.agents), agentFallbackActive = true)
                }
            }
            // Cached providers for this connection are shown before the network answers.
            val cached = providerRepository?.getProviderById(connection.id)
            val sessions = if (cached != null) cached.catalog else null
            if (sessions != null) {
                stateFlow.update { it.copy(runtime = connection, providers = sessions) }
            }
            // Retry the health check while this runtime is still the selected one.
            var result = connection.checkHealth()
            // Six retries give up to seven checks and about 15 seconds of waiting; once the
            // selection moves away, the remaining iterations pass without waiting.
            repeat(6) {
                if (result.isFailure && stateStore.selectedFlow.value?.id == connection.id) {
                    delay(2500L)
                    result = connection.checkHealth()
                }
            }
            // A failed health check replaces the whole state, dropping cached providers, and
            // leaves health null.
            if (result.isFailure) {
                stateFlow.value = RuntimeCatalogState(
                    runtime = connection,
                    isRefreshing = false,
                    error = errorMessage(result.exceptionOrNull(), messages.connectionFailed())
                )
                return
            }
            stateFlow.update { current ->
                if (current.runtime?.id == connection.id) current.copy(health = result.getOrNull()) else current
            }
            // Each request is wrapped in runCatching, so one failing call does not cancel its
            // siblings in this coroutineScope; all four run concurrently and the block waits for
            // all of them.
            val loaded = coroutineScope {
                val sessionsResult = async { runCatching { connection.sessions("") } }
                val providersResult = async { runCatching { connection.providers() } }
                val agentsResult = async { runCatching { connection.agents() } }
                val workspacesResult = async { runCatching { connection.listProjects() } }
                LoadedCatalog(sessionsResult.await(), providersResult.await(), agentsResult.await(), workspacesResult.await())
            }
            // The selection may have changed while the requests ran; then their results are
            // discarded.
            if (stateStore.selectedFlow.value?.id != connection.id) {
                return
            }
            val existing = catalogFor(stateFlow.value, connection)
            val fresh = loaded.providers.getOrNull()
            // Keeps the catalog already shown unless shouldReplaceCatalog prefers the fresh one,
            // so a failed providers call leaves the previous or cached catalog in place.
            val catalog = if (fresh != null && shouldReplaceCatalog(existing, fresh)) fresh else existing
            // The fresh catalog is cached only when it lists connected providers, the health
            // answer carried a version and the repository agrees to store it for that version.
            if (fresh != null && fresh.connected.isNotEmpty()) {
                val version = result.getOrNull()?.version
                if (version != null && providerRepository != null && providerRepository.shouldStoreCatalog(connection.id, version, fresh)) {
                    providerRepository.storeCatalog(connection.id, version, fresh)
                }
            }
            val freshAgents = loaded.agents.getOrNull()
            stateFlow.update { current ->
                // Keep the agents already known for this runtime when the fresh list is empty.
                val agents = if (hasItems(freshAgents)) {
                    freshAgents ?: emptyList()
                } else {
                    val known = agentsFor(current, connection)
                    if (known.isEmpty()) freshAgents ?: emptyList() else known
                }
                val hasAgents = hasItems(agents)
                val agentError = loaded.formatAgentsError(messages)
                // When known agents are shown in place of an empty fresh list, the agents error is
                // hidden and also removed from the joined error text; for example, errors for
                // sessions and agents become just the sessions error.
                val shownAgentError = if (hasAgents && !hasItems(freshAgents)) null else agentError
                val errors = loaded.buildErrorMessages(messages).filter { shownAgentError != null || it != agentError }
                RuntimeCatalogState(
                    runtime = connection,
                    health = result.getOrNull(),
                    sessions = loaded.sessions.getOrDefault(emptyList()),
                    providers = catalog,
                    agents = agents,
                    workspaces = loaded.workspaces.getOrDefault(emptyList()),
                    isRefreshing = false,
                    error = errors.takeIf { it.isNotEmpty() }?.joinToString("\n"),
                    agentsError = shownAgentError,
                    agentsLoading = !hasAgents
                )
            }
        }
        // Outside the mutex, a runtime that still has no agents hands over to connect for the
        // retrying agent load.
        if (!hasItems(agentsFor(stateFlow.value, connection))) {
            connect()
        }
    }

    /**
     * Calls agents, retrying up to four more times 3 seconds apart until the list has items or the
     * connection is no longer selected: at most five calls and 12 seconds of waiting. The last
     * outcome is returned, failure included.
     */
    private suspend fun loadSessionsWithRetry(connection: SessionClient): Result<List<OpenCodeAgent>> {
        var outcome = runCatching { connection.agents() }
        repeat(4) {
            if (hasItems(outcome.getOrNull()) || stateStore.selectedFlow.value?.id != connection.id) {
                return outcome
            }
            delay(3000L)
            outcome = runCatching { connection.agents() }
        }
        return outcome
    }

    /**
     * Launches a full load of the selected connection plus the healthState reload, and refreshes
     * the session list of every connection even when nothing is selected.
     */
    fun refresh() {
        val connection = stateStore.selectedFlow.value
        val ref2 = connection
        if (ref2 == null) {
        } else {
            scope.launch {
                loadConnectionState(ref2)
            }
            refreshHealth()
        }
        scope.launch { SessionListRefresher(this@CatalogStore).refresh(this) }
    }

    /** Reloads only the session lists of every connection, as after a session was created. */
    fun refreshSessionsOnly() {
        scope.launch { SessionListRefresher(this@CatalogStore).refresh(this) }
    }

    /**
     * Starts the retrying agent load for the selected connection.
     */
    fun connect() {
        val connection = stateStore.selectedFlow.value ?: return
        val ref = connection
        val previous = stateFlow.value
        // When the runtime is shown but has no health yet, because it has not loaded or its check
        // failed, a full refresh starts instead, unless one is already running.
        if (previous.runtime?.id == ref.id && previous.health == null) {
            if (!previous.isRefreshing) {
                stateFlow.update { current ->
                    if (current.runtime?.id == ref.id) current.copy(agentsLoading = true) else current
                }
                refresh()
            }
            return
        }
        // The lock makes checking and replacing activeJob one step, so two calls for the same
        // connection start one job, and a call for another connection cancels the older job first.
        synchronized(lock) {
            val job = activeJob
            if (job != null && job.second.isActive) {
                if (job.first == connection.id) {
                    return
                }
                job.second.cancel()
            }
            stateFlow.update { current ->
                if (current.runtime?.id == ref.id && !hasItems(current.agents)) current.copy(agentsLoading = true) else current
            }
            activeJob = Pair(connection.id, scope.launch {
                val agents = loadSessionsWithRetry(ref).getOrNull()
                stateFlow.update { current ->
                    if (current.runtime?.id == ref.id) current.copy(agents = agents ?: current.agents, agentsLoading = false) else current
                }
            })
        }
    }

    /**
     * Reloads the agents of the selected connection, with retries, into healthState; a failure
     * gives an empty list.
     */
    fun refreshHealth() {
        scope.launch {
            val connection = stateStore.selectedFlow.value ?: return@launch
            healthFlow.value = loadSessionsWithRetry(connection).getOrDefault(emptyList())
        }
    }

    /**
     * Reloads only the catalog of the selected connection, without healthState or session lists.
     */
    fun refreshCatalog() {
        val connection = stateStore.selectedFlow.value
        val ref2 = connection
        if (ref2 == null) {
        } else {
            scope.launch {
                loadConnectionState(ref2)
            }
        }
    }

    /**
     * Like refresh, but without refreshing the session list of every connection.
     */
    fun syncAndRefresh() {
        val connection = stateStore.selectedFlow.value
        val ref2 = connection
        if (ref2 == null) {
        } else {
            scope.launch {
                loadConnectionState(ref2)
            }
            refreshHealth()
        }
    }
}
