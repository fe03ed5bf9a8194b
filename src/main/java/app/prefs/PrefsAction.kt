package app.prefs

import app.keys.CatalogState
import app.functions.Action0
import app.crypto.EncryptedPrefsFactory
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * kind 0 opens the encrypted preferences and kind 1 deletes the named preferences file. Any other
 * kind copies name to the clipboard and shows a toast.
 */
class PrefsAction(val context: Context, val name: String, val kind: Int) : Action0 {
    override fun invoke(): Any {
        when (kind) {
        0 -> {
            val c = context
            val nm = name
            return try {
                val key = CatalogState(c)
                key.prepare()
                EncryptedPrefsFactory.create(c, nm, key.build())
            } catch (th: Exception) {
                Log.w("EncryptedPreferences", "Encrypted preferences '$nm' failed to open", th)
                // Logged and rethrown so the caller can clear state and try again.
                throw th
            }
        }
        1 -> {
            context.deleteSharedPreferences(name)
            return Unit
        }
        else -> {
            val context = context
            val svc = context.getSystemService("clipboard") as ClipboardManager
            svc.setPrimaryClip(ClipData.newPlainText("opencode serve", name))
            Toast.makeText(context, R.string.password_copied_toast, Toast.LENGTH_SHORT).show()
            return Unit
        }
        }
    }
}
