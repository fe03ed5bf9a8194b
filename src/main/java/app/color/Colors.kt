package app.color

import androidx.compose.ui.graphics.Color
import app.theme.ThemePalettes

/** Colours of the code views that do not follow the Material scheme. */
object Colors {
    /** The gutter's line numbers: the palette's faintest text colour. */
    val lineNumber: Color = Color(ThemePalettes.primaryPalette.foregroundExtraMuted.toULong())
}
