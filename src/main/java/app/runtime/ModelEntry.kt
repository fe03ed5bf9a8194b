package app.runtime

data class ModelEntry(
    val base: String,
    val variant: String?,
    val label: String?
) {
    /**
     * A line of `agy models` (or a [qualifiedId]): the id, whose last "-part" is its effort variant
     * when it is a known level ("a-b-high" is "a-b" at "high"), then the label, the rest of the line.
     */
    constructor(spec: String) : this(
        specHead(spec).let { head -> specVariant(head)?.let { head.removeSuffix("-$it") } ?: head },
        specVariant(specHead(spec)),
        spec.trim().split(ModelArgs.WHITESPACE, limit = 2).getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() },
    )

    /** The base id, followed by a hyphen and the variant when there is one. */
    val qualifiedId: String
        get() = if (variant != null) "$base-$variant" else base

    /**
     * Prints as Entry and leaves out qualifiedId.
     */
    override fun toString(): String = "Entry(base=$base, variant=$variant, label=$label)"
}

private fun specHead(spec: String): String = spec.trim().split(ModelArgs.WHITESPACE, limit = 2)[0]

private fun specVariant(head: String): String? =
    head.substringAfterLast('-', "").takeIf { it in ModelArgs.effortLevels }
