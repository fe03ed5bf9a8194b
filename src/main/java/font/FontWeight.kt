/*
 * Represents a font weight as an integer validated to 1..1000. Instances are ordered, compared and
 * hashed purely by that number, and the companion defines named constants for the nine standard
 * hundreds plus a few aliases.
 */
package font

class FontWeight(
    val weight: Int
) : Comparable<FontWeight> {
    init {
        // Out-of-range values such as 0 or 1001 make construction fail with
        // IllegalArgumentException.
        require(weight in 1..1000) {
            "Font weight can be in range [1, 1000]. Current value: $weight"
        }
    }

    fun compareWeight(other: FontWeight): Int = weight.compareTo(other.weight)

    override operator fun compareTo(other: FontWeight): Int = compareWeight(other)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FontWeight) {
            return false
        }

        return this.weight == other.weight
    }

    override fun hashCode(): Int {
        // Returning the weight itself keeps hashCode consistent with equals, since equal weights
        // give equal hashes.
        return weight
    }

    override fun toString(): String {
        return "FontWeight(weight=$weight)"
    }

    companion object {
        val Thin = FontWeight(100)
        val ExtraLight = FontWeight(200)
        val Light = FontWeight(300)
        val Normal = FontWeight(400)
        val Medium = FontWeight(500)
        val SemiBold = FontWeight(600)
        val Bold = FontWeight(700)
        val ExtraBold = FontWeight(800)
        val Black = FontWeight(900)
        /**
         * The aliases share the same instances, so Regular === Normal holds.
         */
        val Regular = Normal
        val Mid = Medium
        val Demi = SemiBold

        /**
         * The list runs in ascending weight order, from 100 to 900.
         */
        val FontWeights =
            listOf(
                Thin,
                ExtraLight,
                Light,
                Regular,
                Mid,
                Demi,
                Bold,
                ExtraBold,
                Black
            )
    }
}
