package app.context

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a page the app points to (a sign-in page, a settings page, a download page) in the
 * browser, or in the app that handles the address; [kind] tells the screens' instances apart.
 */
class ContextAction(private val context: Context, val kind: Int) : (String) -> Unit {
    override fun invoke(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // Nothing on the device opens this address; the screen stays as it is.
        }
    }
}
