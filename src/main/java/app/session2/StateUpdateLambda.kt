/*
 * Handles text layout for one observer: kind 0 stores each layout result and forwards it to the
 * callback, and any other kind registers the callback with the observer.
 */
package app.session2

class StateUpdateLambda(
    val layoutObserver: TextLayoutObserver?,
    val onTextLayout: ((L0.I_2) -> Unit)?,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                // The result is stored before the callback runs, so the callback sees the observer
                // already updated. Either step is skipped when its value is null.
                val layoutResult = value as L0.I_2
                val observer = layoutObserver
                if (observer != null) {
                    observer.layoutResult.value = layoutResult
                }
                val callback = onTextLayout
                if (callback != null) {
                    callback.invoke(layoutResult)
                }
                return Unit
            }
            else -> {
                // Registers the callback and returns the handle that removes it again.
                val observer = layoutObserver!!
                val listeners = observer.listeners
                val callback = onTextLayout
                // Requires a non-null observer for this kind.
                listeners.add(callback)
                return B.Z_2(observer, 4, callback)
            }
        }
    }
}
