/*
 * One callable whose behavior is chosen by kind. Kind 0 opens EncryptedSharedPreferences with an
 * AES256-GCM master key, kind 1 deletes the named preferences file, and any other value copies
 * name to the clipboard and shows a toast. Kinds 0 and 1 drive EncryptedPrefsProvider's recovery
 * sequence.
 */
package app.prefs

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dalvaro.andcode.R
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast

class PrefsAction(val context: Context, val name: String, val kind: Int) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
        0 -> {
            val c = context
            val nm = name
            return try {
                val key = MasterKey.Builder(c)
                key.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                // Preference keys use AES256-SIV, which is deterministic, so equal keys still
                // match for lookup; values use AES256-GCM.
                EncryptedSharedPreferences.create(c, nm, key.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
            } catch (th: Exception) {
                Log.w("EncryptedPreferences", "Encrypted preferences '$nm' failed to open", th)
                // The failure is rethrown after logging so the caller can start its recovery
                // steps.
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
            // In this branch name is the copied text, not a preferences file name.
            svc.setPrimaryClip(ClipData.newPlainText("opencode serve", name))
            Toast.makeText(context, R.string.password_copied_toast, Toast.LENGTH_SHORT).show()
            return Unit
        }
        }
    }
}
