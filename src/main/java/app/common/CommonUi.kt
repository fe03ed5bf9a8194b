package app.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.ui.graphics.vector.ImageVector

/** Pieces shared by the chat's activity rows. */
object CommonUi {
    /** The icon of an activity row that is neither running nor completed. */
    fun defaultIcon(): ImageVector = Icons.Outlined.Circle
}
