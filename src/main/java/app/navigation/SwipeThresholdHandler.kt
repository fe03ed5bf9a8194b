/*
 * Waits for the first pointer down and decides whether to swallow the rest of that drag; otherwise
 * the gesture passes through untouched.
 */
package app.navigation

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal class SwipeThresholdHandler(
    private val scale: Float,
    private val isEnabled: Boolean,
) {
    suspend fun AwaitPointerEventScope.handle() {
        val down = awaitFirstDown()
        val distance = down.position.getDistance()

        when {
            // With scale 48, a down at (30, 40) has distance 50, which lies outside the range, so
            // every change is consumed when disabled.
            !isEnabled && distance !in 0f..scale -> {
                drag(down.id) { change -> change.consume() }
            }

            else -> {}
        }
    }
}
