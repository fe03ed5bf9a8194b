package app.coroutines2

import coroutine.ContextKey
import coroutine.Element

/**
 * Key derived from [baseKey]; [topKey] is the outermost key of a chain of derived keys.
 */
class Key<B : Element, E : B>(
    baseKey: ContextKey<B>,
    val compute: (element: Element) -> E?
) : ContextKey<E> {
    /**
     * Following the chain means a key derived twice still reports the original base key.
     */
    val topKey: ContextKey<*> = if (baseKey is Key<*, *>) baseKey.topKey else baseKey
}
