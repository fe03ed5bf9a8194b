package app.settings2

/** Value type of an [AgentSettingDescriptor]; [wireName] is what the settings bridge reports. */
enum class SettingType(val wireName: String) {
    BOOLEAN("boolean"),
    INTEGER("integer"),
    NUMBER("number"),
    STRING("string"),
    ENUM("enum"),
    STRING_LIST("string_list"),
}
