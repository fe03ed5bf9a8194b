package app.runtime

import kotlinx.serialization.Serializable

/** The Claude permission bridge's standing "always allow" rules, as stored on disk. */
@Serializable
data class AlwaysRulesFile(val rules: List<AlwaysRule> = emptyList())
