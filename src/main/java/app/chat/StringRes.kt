package app.chat

import android.content.res.Resources
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Difference
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.SdStorage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource as composeString
import java.io.File
import org.json.JSONObject

/**
 * String resources and shared icons for screens of every area. The forms that take a [Composer]
 * serve compiled-form callers that hold the composer themselves; they read the resources of the
 * composition's context, as stringResource does.
 */
object StringRes {
    /** Cache for a vector that a caller builds on first use (the palette icon of the server details). */
    @JvmField
    var i: ImageVector? = null

    @JvmStatic
    @Composable
    fun stringResource(id: Int): String = composeString(id)

    @JvmStatic
    @Composable
    fun string(id: Int): String = composeString(id)

    @JvmStatic
    @Composable
    fun resolve(id: Int): String = composeString(id)

    @OptIn(InternalComposeApi::class)
    private fun resources(composer: Composer): Resources {
        // Reading the configuration first ties the string to it, so a locale change recomposes.
        composer.consume(LocalConfiguration)
        return composer.consume(LocalContext).resources
    }

    @JvmStatic
    fun stringResource(id: Int, composer: Composer): String = resources(composer).getString(id)

    @JvmStatic
    fun formattedStringResource(id: Int, args: Array<out Any?>, composer: Composer): String =
        resources(composer).getString(id, *args)

    @JvmStatic
    fun text(id: Int, composer: Composer): String = stringResource(id, composer)

    @JvmStatic
    fun getString(id: Int, composer: Composer): String = stringResource(id, composer)

    @JvmStatic
    fun resolve(id: Int, composer: Composer): String = stringResource(id, composer)

    @JvmStatic
    fun stringRes(id: Int, composer: Composer): String = stringResource(id, composer)

    @JvmStatic
    fun c0(id: Int, composer: Composer): String = stringResource(id, composer)

    @JvmStatic
    fun formatString(id: Int, args: Array<out Any?>, composer: Composer): String =
        formattedStringResource(id, args, composer)

    @JvmStatic
    fun stringResFormatted(id: Int, args: Array<out Any?>, composer: Composer): String =
        formattedStringResource(id, args, composer)

    @JvmStatic
    fun formattedString(id: Int, args: Array<out Any?>, composer: Composer): String =
        formattedStringResource(id, args, composer)

    @JvmStatic
    fun icon(): ImageVector = Icons.Outlined.Info

    @JvmStatic
    fun chatIcon(): ImageVector = Icons.AutoMirrored.Outlined.Chat

    @JvmStatic
    fun storageIcon(): ImageVector = Icons.Outlined.SdStorage

    @JvmStatic
    fun patchesIcon(): ImageVector = Icons.Outlined.Difference

    /**
     * Writes who holds the guest browser ("agent", "user", "dismissed") into the workspace's
     * browser status file, which the agent's browser tool and BrowserStatusReset read back.
     */
    @JvmStatic
    fun writeState(statusFile: File, state: String) {
        runCatching {
            statusFile.parentFile?.mkdirs()
            val json = JSONObject()
                .put("state", state)
                .put("updatedAt", System.currentTimeMillis())
            statusFile.writeText(json.toString())
        }
    }

    @JvmStatic
    fun logFileEvent(statusFile: File, state: String) = writeState(statusFile, state)

    /** The full-screen viewer for a chat image (see [ChatImagePreview]). */
    @JvmStatic
    @Composable
    fun renderImagePreview(image: ChatImageSource, onClose: () -> Unit, onDownload: (ChatImageSource) -> Unit) =
        ChatImagePreview(image, onClose, onDownload)
}
