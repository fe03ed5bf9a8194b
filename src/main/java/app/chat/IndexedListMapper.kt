package app.chat

/**
 * Returns the transformed item at the index; an out-of-range index throws.
 */
internal class IndexedListMapper(
    private val mode: Int,
    private val transform: (Any?) -> Any?,
    private val list: List<Any?>,
) : (Int) -> Any? {
    // Every mode maps the same way: look up the item at the index and transform it.
    override fun invoke(index: Int): Any? = transform(list[index])
}
