package app.filetype

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallMerge
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.dalvaro.andcode.core.api.PullRequestState

/** What a session (or a subagent) is doing, as its status dot shows it. */
enum class ActivityStatus { IDLE, RUNNING, WAITING, PERMISSION, ERROR }

/** A recent session's status in the drawer. */
typealias FileStatus = ActivityStatus

/** One runtime operation (install, update, delete...) as the runtime screens list it. */
data class RuntimeOperationPresentation(
    val icon: ImageVector,
    val title: String,
    val detail: String,
    val isError: Boolean,
)

/** The icon of a pull request's state: open, merged, closed, or still unknown (null). */
fun PullRequestState?.pullRequestIcon(): ImageVector = when (this) {
    PullRequestState.OPEN -> Icons.Filled.CallSplit
    PullRequestState.MERGED -> Icons.Filled.CallMerge
    PullRequestState.CLOSED -> Icons.Filled.Close
    null -> Icons.Filled.HourglassEmpty
}

/**
 * The icon of a directory or a file. (FileTypeIcons.kt, the compiled form with an icon per
 * extension, stays out of the build: its R8-merged icon getters would cost most of its lines.)
 */
@Composable
fun FileTypeIcon(name: String, isDirectory: Boolean) {
    Icon(
        if (isDirectory) Icons.Filled.Folder else Icons.Filled.InsertDriveFile,
        name,
        tint = if (isDirectory) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
