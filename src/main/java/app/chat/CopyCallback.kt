package app.chat

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.dalvaro.andcode.R

/**
 * Copies a code block to the clipboard. Android 13 and later confirm a copy themselves; older
 * versions get a toast. [kind] tells the block form (0) from the row form (1).
 */
class CopyCallback(
    private val clipboard: ClipboardManager,
    private val code: String,
    private val context: Context,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(code))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(context, R.string.chat_code_copied, Toast.LENGTH_SHORT).show()
        }
    }
}
