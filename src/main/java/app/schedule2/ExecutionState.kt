package app.schedule2

import app.agent.status.SessionClient

/** Whether a schedule's runtime can take the prompt now: [Available] or [Blocked]. */
sealed interface ExecutionState

/** The runtime answered and the prompt can be sent through [client]. */
data class Available(val client: SessionClient) : ExecutionState
