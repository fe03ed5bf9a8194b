package app.runtime

data class ModelEntry(
    val base: String,
    val variant: String?,
    val label: String?
) {
    /** A line of `agy models`: the model id, then its effort variant and label when given. */
    constructor(spec: String) : this(
        spec.trim().split(ModelArgs.WHITESPACE)[0],
        spec.trim().split(ModelArgs.WHITESPACE).getOrNull(1)?.takeIf { it in ModelArgs.effortLevels },
        spec.trim().split(ModelArgs.WHITESPACE).drop(2).joinToString(" ").takeIf { it.isNotEmpty() },
    )

    /** The base id, followed by a hyphen and the variant when there is one. */
    val qualifiedId: String
        get() = if (variant != null) "$base-$variant" else base

    /**
     * Prints as Entry and leaves out qualifiedId.
     */
    override fun toString(): String = "Entry(base=$base, variant=$variant, label=$label)"
}
