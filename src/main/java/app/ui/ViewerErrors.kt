package app.ui

import android.content.Context
import app.diagnostics.SessionStatusKind
import app.diagnostics.StallDiagnosis
import com.dalvaro.andcode.R

/** Why the code viewer could not show a file. */
data class CodeViewerError(val message: String)

/** Why a file preview failed; without a message the screen shows a generic one. */
data class FilePreviewError(val message: String?)

/** The sentence that tells what a stalled run is waiting on, for the chat notice and the notification. */
fun stallMessage(diagnosis: StallDiagnosis, context: Context): String {
    val minutes = (diagnosis.silentForMillis / 60_000L).coerceAtLeast(1L)
    return when (diagnosis.reason) {
        SessionStatusKind.RUNTIME_UNREACHABLE -> context.getString(R.string.stall_runtime_unreachable)
        SessionStatusKind.PROVIDER_ERROR -> context.getString(R.string.stall_provider_error)
        SessionStatusKind.PROVIDER_RETRYING -> context.getString(R.string.stall_provider_retrying)
        SessionStatusKind.COMPLETION_MISSED -> context.getString(R.string.stall_completion_missed)
        SessionStatusKind.AWAITING_PERMISSION -> context.getString(R.string.stall_awaiting_permission)
        SessionStatusKind.AWAITING_QUESTION -> context.getString(R.string.stall_awaiting_question)
        SessionStatusKind.STREAM_DISCONNECTED -> context.getString(R.string.stall_stream_disconnected)
        SessionStatusKind.TOOL_RUNNING -> context.getString(R.string.stall_tool_running, minutes)
        SessionStatusKind.NO_OUTPUT -> context.getString(R.string.stall_no_output, minutes)
    }
}
