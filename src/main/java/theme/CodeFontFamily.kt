package theme

import androidx.compose.ui.text.font.FontFamily

/** The font of code and config text; the one the app's theme sets for code. */
val CodeFontFamily: FontFamily get() = app.theme.codeFontFamily
