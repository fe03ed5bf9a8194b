/*
 * Holds the agent runtime's UI state: the runtime status, the update check, the rollback version,
 * the last update event, free space, dialog flags and errors. Two derived flags read only the
 * status. A short constructor fills every other field with null, zero or false. copyState lets
 * Java callers replace chosen fields, and a bitmask marks which fields to keep.
 */
package app.settings3

import app.agent.status.Installing
import app.agent.status.RollingBack
import app.agent.status.RuntimeStatus
import app.agent.status.Unavailable
import app.agent.status.UnsupportedAbi
import app.agent.status.Updating
import app.runtime.UpdateCheckState
import app.runtime.UpdateEvent

data class AgentUiState(
    val status: RuntimeStatus,
    val updateCheck: UpdateCheckState?,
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
     * True while installing, updating or rolling back; every other status gives false.
     */
    val isBusy: Boolean get() = status is Installing || status is Updating || status is RollingBack
    /**
     * False only for UnsupportedAbi and Unavailable, so a busy status still counts as interactive
     * and both flags can be true at once.
     */
    val isInteractive: Boolean get() = status !is UnsupportedAbi && status !is Unavailable

    /** The state a view model starts from: the runtime's status and last operation, nothing loaded yet. */
    constructor(status: RuntimeStatus, lastOperation: UpdateEvent?) :
        this(status, null, null, lastOperation, 0L, false, false, false, null, null)

    companion object {
        /**
         * [copy] for the Java collectors: each bit of [mask] set keeps that field (bit 0 [status] to
         * bit 9 [error]) instead of taking the given value.
         */
        @JvmStatic
        fun copyState(
            state: AgentUiState, status: RuntimeStatus?, updateCheck: UpdateCheckState?, rollbackVersion: String?,
            lastOperation: UpdateEvent?, freeBytes: Long, isCheckingUpdate: Boolean, showUpdateConfirmation: Boolean,
            showRollbackConfirmation: Boolean, updateError: String?, error: String?, mask: Int,
        ): AgentUiState {
            // Kotlin's infix and binds before !=, so this tests a single bit. Example: mask 5
            // (binary 101) keeps status and rollbackVersion and takes the other eight given
            // values. With bit 0 clear, a null status throws at !!.
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            return AgentUiState(
                if (keep(0)) state.status else status!!,
                if (keep(1)) state.updateCheck else updateCheck,
                if (keep(2)) state.rollbackVersion else rollbackVersion,
                if (keep(3)) state.lastOperation else lastOperation,
                if (keep(4)) state.freeBytes else freeBytes,
                if (keep(5)) state.isCheckingUpdate else isCheckingUpdate,
                if (keep(6)) state.showUpdateConfirmation else showUpdateConfirmation,
                if (keep(7)) state.showRollbackConfirmation else showRollbackConfirmation,
                if (keep(8)) state.updateError else updateError,
                if (keep(9)) state.error else error,
            )
        }
    }
}
