package app.settings3

import app.agent.status.Installing
import app.agent.status.RollingBack
import app.agent.status.RuntimeStatus
import app.agent.status.Unavailable
import app.agent.status.UnsupportedAbi
import app.agent.status.Updating
import app.runtime.McpEventListener
import app.runtime.UpdateEvent

data class OpenCodeAgentUiState(
    val status: RuntimeStatus,
    val updateCheck: McpEventListener?,
    val rollbackVersion: String?,
    val lastOperation: UpdateEvent?,
    val freeBytes: Long,
    val isCheckingUpdate: Boolean,
    val showUpdateConfirmation: Boolean,
    val showRollbackConfirmation: Boolean,
    val updateError: String?,
    val error: String?,
) {
    /**
     * Busy covers only the three status types that are still in progress: installing, updating and
     * rolling back.
     */
    val isBusy: Boolean get() = status is Installing || status is Updating || status is RollingBack
    /**
     * Only UnsupportedAbi and Unavailable block interaction, so a busy status still counts as
     * interactive.
     */
    val isInteractive: Boolean get() = status !is UnsupportedAbi && status !is Unavailable
}
