package app.runtime

object IsNotEmptyFunction : Function1<String, Boolean> {
    /**
     * True for whitespace-only strings too, because only the length is checked.
     */
    override fun invoke(p0: String): Boolean {
        return p0.isNotEmpty()
    }
}
