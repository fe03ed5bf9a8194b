/*
 * Suspends collecting the flow reached through state, handing every emitted value to a collector
 * built from ref.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

class ResetStateJob(
    private val state: z.s_2,
    private val ref: kotlin.jvm.internal.t_2,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        state.g.a.collect(D0.B1_2(7, ref))
    }
}
