package app.fontscale

import kotlin.math.abs
import kotlin.math.sign

/** Converts font sizes between sp and dp. */
typealias FontScale = androidx.compose.ui.unit.fontscaling.FontScaleConverter

/**
 * Looks [value] up in this sorted table and maps it onto [targets] linearly between the two
 * nearest entries; below the first entry the line runs to 0, above the last the last ratio holds.
 * The sign of [value] is kept.
 */
fun FloatArray.interpolate(value: Float, targets: FloatArray): Float {
    val magnitude = abs(value)
    val index = binarySearch(magnitude)
    if (index >= 0) return sign(value) * targets[index]
    val lower = -(index + 1) - 1
    if (lower >= size - 1) {
        return if (this[size - 1] == 0f) 0f else value * (targets[size - 1] / this[size - 1])
    }
    val (fromStart, fromEnd, toStart, toEnd) =
        if (lower == -1) listOf(0f, this[0], 0f, targets[0])
        else listOf(this[lower], this[lower + 1], targets[lower], targets[lower + 1])
    val fraction = if (fromEnd == fromStart) 0f else (magnitude - fromStart) / (fromEnd - fromStart)
    return sign(value) * (toStart + (toEnd - toStart) * fraction)
}
