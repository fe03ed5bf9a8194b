package app.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/** The bundled monospace family used for code. */
val CodeFontFamily: FontFamily get() = DefaultIcons.iconSet

/** Java-callable form of the resource Font factory, whose JVM name Java cannot write. */
object ResourceFonts {
    @JvmStatic
    fun font(resId: Int, weight: FontWeight): Font = Font(resId, weight)
}
