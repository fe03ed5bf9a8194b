package app.runtime

/**
 * How Claude Code asks before acting: [key] is the `--permission-mode` value the CLI takes and
 * what the permission mode file and the session records store.
 */
enum class ConfigOption(val key: String) {
    DEFAULT("default"),
    ACCEPT_EDITS("acceptEdits"),
    PLAN("plan"),
    BYPASS_PERMISSIONS("bypassPermissions");

    val id: String get() = key

    val value: String get() = key

    companion object {
        /** Full access is Claude Code's bypassPermissions mode. */
        @JvmField
        val FULL_ACCESS = BYPASS_PERMISSIONS

        /** Unknown or missing ids fall back to [DEFAULT]. */
        @JvmStatic
        fun fromId(id: String?): ConfigOption = entries.firstOrNull { it.key == id } ?: DEFAULT

        @JvmStatic
        fun findProviderById(id: String?): ConfigOption = fromId(id)
    }
}

typealias ClaudeDefaults = ConfigOption
typealias PermissionMode = ConfigOption

/** The Claude Code permission mode as the settings and setup screens name it. */
typealias DeviceItem = ConfigOption
