package app.opencode.util

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the chat's cards. */
object ChatIcons {
    /** A load that failed. */
    val Error: ImageVector get() = Icons.Filled.Error
}
