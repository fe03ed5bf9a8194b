package app.chat

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.dalvaro.andcode.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Imports the image off the main thread and reports the outcome in a toast.
class ShowResultToast(
    private val context: Context,
    private val importer: ChatImageSource,
    private val uri: Uri,
) {
    /**
     * The import runs on IO. Success and failure each show their own message.
     */
    suspend fun run() {
        val success = withContext(Dispatchers.IO) {
            importImage(context, importer, uri)
        }
        // This runs after withContext returns, so the toast is shown on the caller's dispatcher,
        // not on IO.
        Toast.makeText(
            context,
            if (success) R.string.socket_paste_image_text else R.string.messages_mine_content_desc,
            Toast.LENGTH_SHORT,
        ).show()
    }
}
