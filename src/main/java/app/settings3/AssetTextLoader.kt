package app.settings3

import android.content.Context

class AssetTextLoader(
    val context: Context,
    val asset: AssetConfig,
    val languageCode: String?,
) {

    // Reads the whole asset as UTF-8 text, preferring the localized file for Japanese.
    fun load(): String {
        // A null languageCode falls back to the default path.
        val path = if (languageCode == "ja") {
            asset.localizedPath ?: asset.path
        } else {
            asset.path
        }
        return context.assets.open(path).bufferedReader().use { reader ->
            reader.readText()
        }
    }
}
