package app.session4

import app.agent.status.ConnectionAuth
import app.agent.status.ConnectionManager
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * What a chat screen follows of the selected connection: its events and its availability. Both
 * switch over when another connection is selected.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SessionSender(connections: ConnectionManager) {
    /** The selected connection. */
    val flow: StateFlow<SessionClient?> = connections.selectedFlow

    val events: Flow<OpenCodeEvent> = flow.flatMapLatest { client -> client?.events() ?: emptyFlow() }

    /** Null while nothing is selected. */
    val connectionState: Flow<ConnectionAuth?> = flow.flatMapLatest { client -> client?.statusFlow ?: flowOf(null) }
}
