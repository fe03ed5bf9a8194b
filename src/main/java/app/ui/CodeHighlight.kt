package app.ui

import androidx.compose.ui.graphics.Color
import app.theme.SyntaxTheme
import app.theme.ThemePalettes

/**
 * The tokens the code viewer colours: group 1 keywords, group 2 string literals, group 3 comments
 * (line and block), group 4 numbers. Anything else keeps the text colour.
 */
val syntaxTokenRegex = Regex(
    "\\b(abstract|as|async|await|break|case|catch|class|const|continue|data|def|default|defer|delete|do|elif|else|enum|export|extends|false|final|finally|fn|for|from|fun|func|function|go|if|impl|import|in|interface|is|let|match|mut|new|nil|none|None|null|object|override|package|private|protected|pub|public|return|self|static|struct|super|switch|this|throw|throws|trait|true|True|False|try|type|typeof|use|val|var|void|when|where|while|with|yield)\\b" +
        "|(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|`[^`]*`)" +
        "|(//.*|#.*|/\\*.*?\\*/|--.*)" +
        "|\\b(\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|0x[0-9a-fA-F]+)\\b"
)

private fun color(packed: Long) = Color(packed.toULong())

val SyntaxTheme.primaryTokenColor: Color get() = color(keyword)
val SyntaxTheme.secondaryTokenColor: Color get() = color(string)
val SyntaxTheme.tertiaryTokenColor: Color get() = color(comment)
val SyntaxTheme.defaultTokenColor: Color get() = color(number)

/** Text colour of code lines. */
val diffTextColor: Color = color(ThemePalettes.primaryPalette.foreground)

/** A search hit: dark text on the warning colour. */
val searchHighlightColor: Color = color(ThemePalettes.primaryPalette.surface0)
val searchHighlightBackground: Color = color(ThemePalettes.primaryPalette.warning)

/** The syntax colours of code views where the settings name no known theme. */
val LocalSyntaxTheme = androidx.compose.runtime.staticCompositionLocalOf { app.theme.SyntaxThemes.oneDark }
