package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the chat's notices. */
object NoticeIcons {
    /** A run that shows no activity. */
    fun stallIcon(): ImageVector = Icons.Outlined.HourglassEmpty
}
