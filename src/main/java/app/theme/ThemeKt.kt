/*
 * Builds the app's Material 3 theme from a ThemeMode and a base text size, then wraps the given
 * content in it. The mode picks a palette and decides dark or light, using the system night flag
 * for the modes that follow it. On API 31+ the dynamic mode overlays wallpaper-derived colors onto
 * that palette. The palette then feeds a Material ColorScheme, and the base size scales a
 * Typography. A SideEffect colors the status bar, and the final palette is published through
 * schemeCache next to MaterialTheme.
 */
package app.theme

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import app.theme.scheme.ThemeColors
import app.theme.scheme.ThemePalettes

/**
 * Static composition local holding the resolved ThemeColors; a read with no AppTheme above it gets
 * ThemePalettes.dark, and a new value provided here recomposes the whole subtree under the
 * provider.
 */
val schemeCache = staticCompositionLocalOf { ThemePalettes.dark }

@Composable
fun AppTheme(
    theme: ThemeMode = ThemeMode.DARK,
    scale: Int = 16,
    content: @Composable () -> Unit
) {
    // uiMode packs several flags, so only the night bits are kept before comparing with
    // UI_MODE_NIGHT_YES.
    val systemDark = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
    val autoResolved = theme == ThemeMode.AUTO || theme == ThemeMode.DYNAMIC
    // LIGHT is always light and DARK always dark; AUTO and DYNAMIC take the system setting, and
    // every other mode falls through to dark.
    val isDark = if (theme == ThemeMode.LIGHT) false
        else if (theme == ThemeMode.DARK) true
        else if (autoResolved) systemDark
        else true

    // Wallpaper-based schemes exist only from API 31, so DYNAMIC on an older device leaves dynamic
    // null and uses the plain palette.
    val dynamic: ColorScheme? = if (theme == ThemeMode.DYNAMIC && Build.VERSION.SDK_INT >= 31) {
        val context = LocalContext.current
        if (isDark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else null

    // Palette chosen by the mode's position; the last two modes follow the system night mode.
    val baseColors: ThemeColors = when (theme.ordinal) {
        0 -> ThemePalettes.dark
        1 -> ThemePalettes.light
        2 -> ThemePalettes.zinc
        3 -> ThemePalettes.midnight
        4 -> ThemePalettes.claude
        5 -> ThemePalettes.ghostty
        6, 7 -> if (systemDark) ThemePalettes.dark else ThemePalettes.light
        else -> throw NoWhenBranchMatchedException()
    }

    // Dynamic colors replace the surface, text, outline and accent entries of the palette.
    val colors: ThemeColors = if (dynamic != null) {
        // copy keeps every palette field not listed here; the palette's surface takes the lowest
        // container tone, so lighter and darker layers keep their order.
        baseColors.copy(
            background = dynamic.background,
            surface = dynamic.surfaceContainerLowest,
            surfaceHigh = dynamic.surfaceContainerHigh,
            surfaceHighest = dynamic.surfaceContainerHighest,
            surfaceLow = dynamic.surfaceContainerLow,
            surfaceDim = dynamic.surfaceDim,
            textPrimary = dynamic.onSurface,
            textSecondary = dynamic.onSurfaceVariant,
            divider = dynamic.outline,
            border = dynamic.outlineVariant,
            outline = dynamic.outline,
            accent = dynamic.primary,
            accentInverse = dynamic.inversePrimary,
            onAccent = dynamic.onPrimary,
            accentSecondary = dynamic.tertiary,
            error = dynamic.error
        )
    } else baseColors

    // In dark mode inversePrimary comes from accentInverse and inverseSurface from surfaceLow.
    // Container roles are the accent, secondary or error color at 14% alpha, with the full color
    // as their text.
    val colorScheme: ColorScheme = if (isDark) {
        darkColorScheme(
            primary = colors.accent,
            onPrimary = colors.onAccent,
            primaryContainer = colors.accent.copy(alpha = 0.14f),
            onPrimaryContainer = colors.accent,
            inversePrimary = colors.accentInverse,
            secondary = colors.accentSecondary,
            onSecondary = colors.background,
            secondaryContainer = colors.accentSecondary.copy(alpha = 0.14f),
            onSecondaryContainer = colors.accentSecondary,
            tertiary = colors.accentSecondary,
            onTertiary = colors.background,
            tertiaryContainer = colors.accentSecondary.copy(alpha = 0.14f),
            onTertiaryContainer = colors.accentSecondary,
            background = colors.background,
            onBackground = colors.textPrimary,
            surface = colors.surface,
            onSurface = colors.textPrimary,
            surfaceVariant = colors.surfaceHigh,
            onSurfaceVariant = colors.textSecondary,
            inverseSurface = colors.surfaceLow,
            inverseOnSurface = colors.textPrimary,
            error = colors.error,
            onError = colors.background,
            errorContainer = colors.error.copy(alpha = 0.14f),
            onErrorContainer = colors.error,
            outline = colors.border,
            outlineVariant = colors.border,
            scrim = colors.background.copy(alpha = 0.6f),
            surfaceBright = colors.surfaceHigh,
            surfaceContainer = colors.surface,
            surfaceContainerHigh = colors.surfaceHigh,
            surfaceContainerHighest = colors.surfaceHighest,
            surfaceContainerLow = colors.surface,
            surfaceContainerLowest = colors.background,
            surfaceDim = colors.background
        )
    } else {
        // Unlike the dark branch, inversePrimary reuses accent, the inverse surface swaps text and
        // background, and surfaceDim comes from surfaceLow. Both branches map onSurface to
        // colors.textPrimary.
        lightColorScheme(
            primary = colors.accent,
            onPrimary = colors.onAccent,
            primaryContainer = colors.accent.copy(alpha = 0.14f),
            onPrimaryContainer = colors.accent,
            inversePrimary = colors.accent,
            secondary = colors.accentSecondary,
            onSecondary = colors.background,
            secondaryContainer = colors.accentSecondary.copy(alpha = 0.14f),
            onSecondaryContainer = colors.accentSecondary,
            tertiary = colors.accentSecondary,
            onTertiary = colors.background,
            tertiaryContainer = colors.accentSecondary.copy(alpha = 0.14f),
            onTertiaryContainer = colors.accentSecondary,
            background = colors.background,
            onBackground = colors.textPrimary,
            surface = colors.surface,
            onSurface = colors.textPrimary,
            surfaceVariant = colors.surfaceHigh,
            onSurfaceVariant = colors.textSecondary,
            inverseSurface = colors.textPrimary,
            inverseOnSurface = colors.background,
            error = colors.error,
            onError = colors.background,
            errorContainer = colors.error.copy(alpha = 0.14f),
            onErrorContainer = colors.error,
            outline = colors.border,
            outlineVariant = colors.border,
            scrim = colors.background.copy(alpha = 0.6f),
            surfaceBright = colors.surface,
            surfaceContainer = colors.surface,
            surfaceContainerHigh = colors.surfaceHigh,
            surfaceContainerHighest = colors.surfaceHighest,
            surfaceContainerLow = colors.surface,
            surfaceContainerLowest = colors.surface,
            surfaceDim = colors.surfaceLow
        )
    }

    // 16 is the neutral base: scale 16 gives factor 1.0 and bodyLarge 16sp, while scale 20 gives
    // 1.25, so bodyLarge becomes 20sp and labelSmall 13.75sp. A scale of 0 gives 0sp for every
    // style.
    val fontScale = scale / 16f
    // The default Typography supplies weight, line height and letter spacing; only fontSize is
    // replaced below, so line heights do not scale with the text.
    val defaultTypography = Typography()
    val typography = Typography(
        displayLarge = defaultTypography.displayLarge.copy(fontSize = (57 * fontScale).sp),
        displayMedium = defaultTypography.displayMedium.copy(fontSize = (45 * fontScale).sp),
        displaySmall = defaultTypography.displaySmall.copy(fontSize = (36 * fontScale).sp),
        headlineLarge = defaultTypography.headlineLarge.copy(fontSize = (32 * fontScale).sp),
        headlineMedium = defaultTypography.headlineMedium.copy(fontSize = (28 * fontScale).sp),
        headlineSmall = defaultTypography.headlineSmall.copy(fontSize = (24 * fontScale).sp),
        titleLarge = defaultTypography.titleLarge.copy(fontSize = (22 * fontScale).sp),
        titleMedium = defaultTypography.titleMedium.copy(fontSize = (16 * fontScale).sp),
        titleSmall = defaultTypography.titleSmall.copy(fontSize = (14 * fontScale).sp),
        bodyLarge = defaultTypography.bodyLarge.copy(fontSize = (16 * fontScale).sp),
        bodyMedium = defaultTypography.bodyMedium.copy(fontSize = (14 * fontScale).sp),
        bodySmall = defaultTypography.bodySmall.copy(fontSize = (12 * fontScale).sp),
        labelLarge = defaultTypography.labelLarge.copy(fontSize = (14 * fontScale).sp),
        labelMedium = defaultTypography.labelMedium.copy(fontSize = (12 * fontScale).sp),
        labelSmall = defaultTypography.labelSmall.copy(fontSize = (11 * fontScale).sp)
    )

    // Preview tooling runs in edit mode with no real window, so the window changes are skipped
    // there.
    val view = LocalView.current
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the status bar follows theme
        // changes without separate state.
        SideEffect {
            // A window with no Activity behind it (the assistant session's) has no status bar to color.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            // The bar takes the palette background, which on the dynamic path is the
            // wallpaper-derived background.
            window.statusBarColor = colors.background.toArgb()
            // Light status bars mean dark icons, so they are turned on exactly when the theme is
            // light.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDark
        }
    }

    // LocalContentColor is set to onSurface, which is colors.textPrimary in both schemes, so text
    // drawn with no explicit color and no enclosing Surface matches the palette.
    CompositionLocalProvider(
        schemeCache provides colors,
        LocalContentColor provides colorScheme.onSurface
    ) {
        // MaterialTheme gets the scheme and scaled typography, while code that needs palette
        // fields with no Material role reads them from schemeCache.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}
