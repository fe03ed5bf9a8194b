package app.chat

// Runs a suspending block with a fixed list of items.
class SuspendListInvoker<T, R>(
    private val block: suspend (List<T>) -> R,
    private val items: List<T>,
) {
    /**
     * The block's result is discarded, and the same list is passed on every call.
     */
    suspend fun run() {
        block(items)
    }
}
