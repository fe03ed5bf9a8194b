package app.agent.status

import com.dalvaro.andcode.R

/**
 * State of the on-device runtime. The states with data are the classes beside this file
 * ([Ready], [Starting], [Stopped], [Installing], [Updating], [Broken], [UnsupportedAbi]).
 */
interface RuntimeStatus {
    val labelRes: Int
        get() = when (this) {
            is Ready -> R.string.runtime_status_ready
            is Starting -> R.string.runtime_status_starting
            is Stopped -> R.string.runtime_status_stopped
            is Installing -> R.string.runtime_status_installing
            is Updating -> R.string.runtime_status_updating
            is Broken -> R.string.runtime_status_broken
            is UnsupportedAbi -> R.string.runtime_status_unsupported_abi
            NotInstalled -> R.string.runtime_status_not_installed
            RollingBack -> R.string.runtime_status_rolling_back
            Checking -> R.string.runtime_status_checking
            else -> R.string.runtime_status_unknown
        }

    /** Nothing has been read from disk yet. */
    data object Unknown : RuntimeStatus

    /** The install on disk is being inspected. */
    data object Checking : RuntimeStatus
}

data object NotInstalled : RuntimeStatus

/** A failed update is being undone and the previous version restored. */
data object RollingBack : RuntimeStatus
