/*
 * Runs a SwipeThresholdHandler for each gesture, with a threshold of density times scale in
 * pixels; for example, scale 24 at density 2 gives 48.
 */
package app.navigation

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputScope

private class ScaledGestureHandler(
    private val scale: Float,
    private val isEnabled: Boolean,
) {
    suspend fun handle(gesture: PointerInputScope) = with(gesture) {
        val handler = SwipeThresholdHandler(density * scale, isEnabled)
        awaitEachGesture { with(handler) { handle() } }
    }
}
