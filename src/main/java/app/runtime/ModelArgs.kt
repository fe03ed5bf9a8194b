package app.runtime

/**
 * Turns a model selection into the `--model` and `--effort` command-line flags.
 */
object ModelArgs {

    /** Accepted effort levels. */
    val effortLevels = setOf("high", "medium", "low")

    /**
     * Returns no flags for a null, blank or "default" selection; only the first spec line is used.
     */
    fun buildModelArgs(model: String?, effort: String?): List<String> {
        val selection = model?.takeIf { it.isNotBlank() } ?: return emptyList()
        if (selection == "default") return emptyList()
        // A non-blank selection has at least one non-empty line, so first() cannot throw.
        val first = parseModelSpecs(selection).first()
        // A variant in the spec wins; otherwise effort " High " becomes "high", and unknown levels
        // are dropped.
        val variant = first.variant
            ?: effort?.trim()?.lowercase()?.takeIf { it in effortLevels }
        return buildList {
            add("--model")
            add(first.base)
            if (variant != null) {
                add("--effort")
                add(variant)
            }
        }
    }

    /** Splits a multi-line model spec into its entries, one per non-empty line, order kept. */
    fun parseModelSpecs(spec: String): List<ModelEntry> =
        spec.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.map { ModelEntry(it) }.toList()

    val WHITESPACE = Regex("\\s+")
}
