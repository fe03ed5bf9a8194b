package app.runtime

/**
 * Result of an update from [fromVersion] to [version].
 */
data class Updated(val fromVersion: String, val version: String) : ServerDescribable, UpdateEvent {
    /**
     * Only the target version is shown, and fromVersion is left out.
     */
    override fun description(): String = version
}
