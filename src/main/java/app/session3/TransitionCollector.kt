package app.session3

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Settles the seekable transition on [target]: animates to it when another entry is current,
 * otherwise plays the remaining fraction back to zero.
 */
class TransitionCollector(
    private val controller: s.d0_2,
    private val target: E1.l_2,
    private val motionScale: s.v0_2,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Another entry is current: hand off to s.Q_2.a only when controller.e is set. Otherwise
     * nothing happens and the fraction is left where it is.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (controller.c.value != target) {
            controller.e?.let { s.Q_2.a(controller.k, s.V_2(target, null, controller, it, null)) }
        } else {
            // Animate the fraction back to zero over its share of the total duration
            val dismissDurationMs = (motionScale.m.value as Number).toLong() / 1_000_000L
            // The tween lasts for the fraction's share of the duration, truncated to whole
            // milliseconds. For example, 0.4 of 500 ms gives 200 ms, and a fraction of 0 gives a 0
            // ms tween.
            val fraction = controller.h.g()
            animate(
                fraction,
                0f,
                animationSpec = tween((controller.h.g() * dismissDurationMs).toInt()),
                block = A.g_2(scope, controller, target, 2),
            )
        }
    }
}
