package app.settings3

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadAssetTask(
    val context: Context,
    val asset: AssetConfig,
    val languageCode: String?,
) {

    // Reads the asset on the I/O dispatcher and publishes its lines, or NoLines on failure.
    suspend fun run(sink: ProduceStateScope<Any?>) {
        val content = runCatching {
            withContext(Dispatchers.IO) {
                AssetTextLoader(context, asset, languageCode).load()
            }
        }.getOrNull()
        sink.value = if (content != null) {
            // lines() splits on \n, \r\n and \r, and a trailing newline adds an empty last line:
            // "a\nb\n" gives ["a", "b", ""].
            LoadedLines(content.lines())
        } else {
            NoLines
        }
    }
}
