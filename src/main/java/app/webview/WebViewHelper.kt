package app.webview

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.ui.graphics.vector.ImageVector

object WebViewHelper {
    /** Icon of the setting for what sending a message does while the agent is still working. */
    @JvmStatic
    fun i0(): ImageVector = Icons.AutoMirrored.Outlined.Send
}
