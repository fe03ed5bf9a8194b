package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** Java-callable forms of Color members whose JVM names Java cannot write. */
object ColorText {
    @JvmStatic
    fun text(value: Long): String = Color(value.toULong()).toString()

    @JvmStatic
    fun argb(value: Long): Int = Color(value.toULong()).toArgb()
}
