/*
 * Parses dotted numeric versions into integer parts and compares them part by part.
 */
@file:JvmName("Versions")

package app.runtime

private val versionPattern = Regex("^[0-9]+(?:\\.[0-9]+){1,3}$")

fun parseVersion(value: String): List<Int> {
    // For example, "v1.2.3-beta+5" becomes "1.2.3". A single part such as "7" fails the pattern
    // and throws.
    val normalized = value.trim().removePrefix("v").substringBefore('-').substringBefore('+')
    require(versionPattern.matches(normalized)) { "Invalid OpenCode version: $value" }
    return normalized.split('.').map { it.toInt() }
}

fun normalizeVersion(version: String): String = parseVersion(version).joinToString(".")

fun compareVersions(left: String, right: String): Int {
    val leftParts = parseVersion(left)
    val rightParts = parseVersion(right)
    val size = maxOf(leftParts.size, rightParts.size)
    for (index in 0 until size) {
        // A missing part counts as zero, so "1.2" and "1.2.0" compare as equal.
        val comparison = leftParts.getOrElse(index) { 0 }.compareTo(rightParts.getOrElse(index) { 0 })
        if (comparison != 0) return comparison
    }
    return 0
}
