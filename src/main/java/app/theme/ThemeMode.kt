package app.theme

/**
 * Colour theme chosen in settings; [id] is the stored value of the "theme" setting. The order
 * is the order AppTheme picks palettes by, and the last two follow the system night mode.
 */
enum class ThemeMode(val id: String) {
    DARK("dark"),
    LIGHT("light"),
    ZINC("zinc"),
    MIDNIGHT("midnight"),
    CLAUDE("claude"),
    GHOSTTY("ghostty"),
    AUTO("auto"),
    DYNAMIC("dynamic");

    companion object {
        /** Unknown or missing keys fall back to DARK, the stored default. */
        @JvmStatic
        fun fromKey(key: String?): ThemeMode = entries.firstOrNull { it.id == key } ?: DARK
    }
}
