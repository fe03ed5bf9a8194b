/*
 * Saves the previewed image on the IO dispatcher, then shows a short toast saying whether the save
 * succeeded or failed.
 */
package app.chat

import android.content.Context
import android.widget.Toast
import com.dalvaro.andcode.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showSaveResult(state: ImagePreviewState, context: Context) {
    val success = withContext(Dispatchers.IO) { ImageSaver(context, state).save() }
    Toast.makeText(
        context,
        if (success) R.string.image_saved else R.string.image_save_failed,
        Toast.LENGTH_SHORT,
    ).show()
}
