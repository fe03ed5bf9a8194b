package app.coroutines2

import coroutine.AbstractCoroutineContextElement
import coroutine.ContextKey
import coroutine.ContinuationInterceptor
import coroutine.CoroutineContext
import coroutine.Element
import coroutine.EmptyContext
import coroutine.InterceptorKey
import parallel.LimitedDispatcher
import parallel.ParallelismChecks

/**
 * Base class of the dispatchers; registered in a context under [InterceptorKey].
 */
abstract class CoroutineDispatcherBase : AbstractCoroutineContextElement(InterceptorKey), ContinuationInterceptor {

    companion object {
        /**
         * A lookup by this key returns the interceptor only when that interceptor is a
         * CoroutineDispatcherBase. Otherwise it returns null.
         */
        @JvmField
        val dispatcherKey: Key<ContinuationInterceptor, CoroutineDispatcherBase> =
            Key(InterceptorKey) { element -> element as? CoroutineDispatcherBase }
    }

    /**
     * Derived keys match by identity only, and compute can still reject the element. Any other key
     * matches only when it is InterceptorKey itself.
     */
    final override fun <E : Element> get(key: ContextKey<E>): E? {
        if (key is Key<*, *>) {
            // a derived key matches when this element's key is the key itself or its top key
            if (this.key === key || key.topKey === this.key) {
                @Suppress("UNCHECKED_CAST")
                return key.compute(this) as? E
            }
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return if (InterceptorKey === key) this as E else null
    }

    final override fun minusKey(key: ContextKey<*>): CoroutineContext {
        if (key is Key<*, *>) {
            // The element is removed only when compute accepts it. Otherwise the context comes
            // back unchanged.
            if ((this.key === key || key.topKey === this.key) && key.compute(this) != null) {
                return EmptyContext
            }
        } else if (InterceptorKey === key) {
            return EmptyContext
        }
        return this
    }

    /** Runs [block] in the given [context]. */
    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /** Dispatches [block] for a yield; by default the same as [dispatch]. */
    open fun dispatchYield(context: CoroutineContext, block: Runnable) {
        dispatch(context, block)
    }

    /** Every dispatcher except [UnconfinedDispatcher] needs a dispatch. */
    open fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return this !is UnconfinedDispatcher
    }

    /** Returns a view of this dispatcher running at most [parallelism] blocks at once. */
    open fun limitedParallelism(parallelism: Int, name: String?): CoroutineDispatcherBase {
        ParallelismChecks.checkParallelism(parallelism)
        return LimitedDispatcher(this, parallelism, name)
    }

    /**
     * Gives the simple class name, then "@", then the hex address from CoroutineHelpers.
     */
    override fun toString(): String = "${javaClass.simpleName}@${CoroutineHelpers.hexAddress(this)}"
}
