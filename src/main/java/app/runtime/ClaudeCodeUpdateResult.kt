package app.runtime

/** How a Claude Code update ended: a new [version] over [previousVersion], or [version] (new or unchanged). */
sealed interface ClaudeCodeUpdateResult : ServerDescribable {
    data class Updated(val version: String, val previousVersion: String) : ClaudeCodeUpdateResult {
        override fun description(): String = version
    }

    data class Installed(val version: String) : ClaudeCodeUpdateResult {
        override fun description(): String = version
    }
}
