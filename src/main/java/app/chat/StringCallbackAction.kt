/*
 * Hands value, or the other value of its toggle pair, to callback; kind decides which.
 */
package app.chat

// Click action that hands a string to a callback; two kinds toggle between a pair of values instead.
class StringCallbackAction(
    private val kind: Int,
    private val value: String,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // These five kinds and the else branch behave the same, so an unknown kind also passes
            // value unchanged.
            KIND_FIXED, KIND_ON_ACTION, KIND_ON_MODE, KIND_INFO, KIND_ON_PRIMARY -> callback(value)
            // "detailed" becomes "overview", and any other value becomes "detailed".
            KIND_DETAIL_TOGGLE -> callback(if (value == "detailed") "overview" else "detailed")
            // "interrupt" becomes "queue", and any other value becomes "interrupt".
            KIND_INTERRUPT_TOGGLE -> callback(if (value == "interrupt") "queue" else "interrupt")
            else -> callback(value)
        }
    }
    companion object {
        private const val KIND_FIXED: Int = 0
        private const val KIND_ON_ACTION: Int = 1
        private const val KIND_ON_MODE: Int = 2
        private const val KIND_DETAIL_TOGGLE: Int = 3
        private const val KIND_INTERRUPT_TOGGLE: Int = 4
        private const val KIND_INFO: Int = 5
        private const val KIND_ON_PRIMARY: Int = 6
    }
}
