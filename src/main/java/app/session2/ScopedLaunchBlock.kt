/*
 * Coroutine body that passes the pointer scope and a fresh GestureStep for the owner to e2_2.D.
 */
package app.session2

import app.settings3.e2_2
import kotlinx.coroutines.CoroutineScope

class ScopedLaunchBlock(
    val pointerScope: w0.C_2,
    val owner: GestureOwner
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        e2_2.D(pointerScope, GestureStep(owner, null))
    }
}
