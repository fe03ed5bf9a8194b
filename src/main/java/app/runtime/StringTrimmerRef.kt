package app.runtime

/** Function reference to [String.trim]. */
private object StringTrimmerRef : (String) -> String {
    /**
     * Returns the string without leading and trailing whitespace, as String.trim does.
     */
    override fun invoke(p0: String): String = p0.trim()
}
