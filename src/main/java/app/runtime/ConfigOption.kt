package app.runtime

/**
 * How Claude Code asks before acting: [key] is the `--permission-mode` value the CLI takes and
 * what the permission mode file and the session records store.
 */
enum class ConfigOption(val key: String) {
    DEFAULT("default"),
    ACCEPT_EDITS("acceptEdits"),
    PLAN("plan"),
    FULL_ACCESS("bypassPermissions");

    val id: String get() = key

    val value: String get() = key

    companion object {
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
