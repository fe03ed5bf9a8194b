package app.runtime

internal data class ModelEntry(
    val base: String,
    val variant: String?,
    val label: String?
) {

    /** The base id, followed by a hyphen and the variant when there is one. */
    val qualifiedId: String
        get() = if (variant != null) "$base-$variant" else base

    /**
     * Prints as Entry and leaves out qualifiedId.
     */
    override fun toString(): String = "Entry(base=$base, variant=$variant, label=$label)"
}
