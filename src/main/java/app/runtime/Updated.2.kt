package app.runtime

/**
 * Operation event holding the version before the update and the version it ended on.
 */
data class Updated(
    val fromVersion: String,
    val version: String
) : RuntimeOperationEvent
