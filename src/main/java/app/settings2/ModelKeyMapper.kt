package app.settings2

/** Checks of the "providerId/modelId" keys that model settings hold. */
object ModelKeyMapper {
    /** Null when [key] has a non-blank provider and model around its first '/'. */
    fun validateModelKey(key: String): String? {
        val slash = key.indexOf('/')
        return if (slash <= 0 || slash == key.length - 1 || key.substring(0, slash).isBlank() || key.substring(slash + 1).isBlank()) {
            "is not a model key of the form providerId/modelId"
        } else {
            null
        }
    }

    /** List settings validate each item alone, with the same rule as [validateModelKey]. */
    fun validateModelKeys(key: String): String? = validateModelKey(key)
}
