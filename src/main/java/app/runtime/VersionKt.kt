package app.runtime

/** The version helpers of Version.kt under the name the callers use. */
object VersionKt {
    @JvmStatic
    fun normalize(version: String): String = normalizeVersion(version)

    @JvmStatic
    fun compare(left: String, right: String): Int = compareVersions(left, right)
}
