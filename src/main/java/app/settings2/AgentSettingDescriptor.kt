package app.settings2

/**
 * One setting agents can read (and, without a [protectedReason], write) through the settings
 * bridge. [validate] returns null to accept a string value or a message to reject it; [read]
 * takes the setting's current value out of [AgentSettings].
 */
class AgentSettingDescriptor(
    val key: String,
    val category: String,
    val description: String,
    val type: SettingType,
    val nullable: Boolean = false,
    val options: List<String> = emptyList(),
    val min: Double? = null,
    val max: Double? = null,
    val secret: Boolean = false,
    val protectedReason: String? = null,
    val validate: ((String) -> String?)? = null,
    val read: (AgentSettings) -> Any?,
)
