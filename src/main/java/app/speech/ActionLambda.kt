/*
 * Runs one of several actions as a one-argument function, chosen by kind and working on captured
 * data. Kind 0 and every kind above 2 walk a count of items starting at offset and queue a request
 * for each. Kind 1 inserts the captured collection into the argument list at offset. Kind 2 calls
 * i0.d_2.C and publishes its answer through a shared Ref.
 */
package app.speech

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ActionLambda : Lambda<Any?>, (Any?) -> Any? {
    @JvmField
    val kind: Int

    @JvmField
    val captured: Any?

    @JvmField
    val offset: Int

    constructor(offset: Int, kind: Int, captured: Any?) : super(1) {
        this.kind = kind
        this.captured = captured
        this.offset = offset
    }

    /**
     * Fixes kind to 1, so invoking the lambda on a list inserts elements at offset. For example,
     * offset 2 with [x] turns [a, b, c] into [a, b, x, c].
     */
    constructor(offset: Int, elements: Collection<*>) : super(1) {
        this.kind = 1
        this.offset = offset
        this.captured = elements
    }

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = arg as B.N_2
                val intervals = (captured as A.N_2).a
                val snapshot = b0.q_2.c()
                val readObserver = snapshot?.f()
                b0.q_2.f(snapshot, b0.q_2.d(snapshot), readObserver)
                for (index in 0 until intervals.a) {
                    // Item indices are relative to offset: offset 5 with a count of 3 gives items
                    // 5, 6 and 7.
                    val itemIndex = offset + index
                    val constraints = B.Q_2.a
                    val prefetch = scope.b
                    val state = prefetch.c
                    // An item is skipped rather than queued while prefetch.c is null, and the
                    // result is still Unit.
                    if (state != null) {
                        scope.a.add(B.f0_2(state, itemIndex, constraints, prefetch.b))
                    }
                }
                return Unit
            }
            1 -> return (arg as MutableList<Any?>).addAll(offset, captured as Collection<Any?>)
            2 -> {
                val result = i0.d_2.C(arg as i0.r_2, offset)
                (captured as Ref.ObjectRef<Boolean?>).element = result
                return result ?: false
            }
            else -> {
                // Same steps as kind 0; only the type that captured is cast to differs.
                val scope = arg as B.N_2
                val intervals = (captured as z.s_2).a
                val snapshot = b0.q_2.c()
                val readObserver = snapshot?.f()
                b0.q_2.f(snapshot, b0.q_2.d(snapshot), readObserver)
                for (index in 0 until intervals.a) {
                    val itemIndex = offset + index
                    val constraints = B.Q_2.a
                    val prefetch = scope.b
                    val state = prefetch.c
                    if (state != null) {
                        scope.a.add(B.f0_2(state, itemIndex, constraints, prefetch.b))
                    }
                }
                return Unit
            }
        }
    }
}
