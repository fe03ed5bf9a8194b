/*
 * Hands out the outlined Material settings icon, callable statically from Java.
 */
package app.webview

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

object WebViewIcons {
    @JvmStatic
    fun settingsIcon(): ImageVector = Icons.Outlined.Settings
}
