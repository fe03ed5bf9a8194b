package app.theme.scheme

import androidx.compose.ui.graphics.Color

/**
 * A palette of [app.theme.ThemePalettes] seen by Material colour role, as AppTheme builds its
 * colour scheme from it. Dynamic colours replace single roles through [copy].
 */
data class ThemeColors(
    val background: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val surfaceHighest: Color,
    val surfaceLow: Color,
    val surfaceDim: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val divider: Color,
    val border: Color,
    val outline: Color,
    val accent: Color,
    val accentInverse: Color,
    val onAccent: Color,
    val accentSecondary: Color,
    val error: Color,
) {
    constructor(palette: app.theme.ThemeColors) : this(
        background = Color(palette.surface0.toULong()),
        surface = Color(palette.surface1.toULong()),
        surfaceHigh = Color(palette.surface2.toULong()),
        surfaceHighest = Color(palette.surface3.toULong()),
        surfaceLow = Color(palette.surfaceSidebar.toULong()),
        surfaceDim = Color(palette.surface4.toULong()),
        textPrimary = Color(palette.foreground.toULong()),
        textSecondary = Color(palette.foregroundMuted.toULong()),
        divider = Color(palette.border.toULong()),
        border = Color(palette.border.toULong()),
        outline = Color(palette.borderAccent.toULong()),
        accent = Color(palette.accent.toULong()),
        accentInverse = Color(palette.accentBright.toULong()),
        onAccent = Color(palette.accentForeground.toULong()),
        accentSecondary = Color(palette.secondary.toULong()),
        error = Color(palette.destructive.toULong()),
    )
}

/** The palettes of the fixed themes, named by [app.theme.ThemeMode] id. */
object ThemePalettes {
    val dark = ThemeColors(app.theme.ThemePalettes.primaryPalette)
    val light = ThemeColors(app.theme.ThemePalettes.brightPalette)
    val zinc = ThemeColors(app.theme.ThemePalettes.mutedPalette)
    val midnight = ThemeColors(app.theme.ThemePalettes.warmPalette)
    val claude = ThemeColors(app.theme.ThemePalettes.coolPalette)
    val ghostty = ThemeColors(app.theme.ThemePalettes.contrastPalette)
}
