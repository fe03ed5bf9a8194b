/*
 * Holds fonts whose family names are all distinct. Duplicates are rejected at construction, and
 * two lists are equal when their items match in order.
 */
package font

class UniqueFontList(vararg fonts: FontFace) {
    val items: ArrayList<FontFace>

    init {
        // groupBy keeps first-appearance order, so items follow the argument order. A repeated
        // family name fails require with IllegalArgumentException.
        val familyNames = fonts.groupBy { it.familyName }
        val items = ArrayList<FontFace>(familyNames.entries
            .map { entry ->
                require(entry.value.size == 1) {
                    "'${entry.key}' must be unique. Actual [ [${entry.value.joinToString()}]"
                }
                entry.value.first()
            })

        this.items = ArrayList(items)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UniqueFontList) {
            return false
        }

        return this.items == other.items
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }
}
