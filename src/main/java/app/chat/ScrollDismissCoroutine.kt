/*
 * Adds a horizontal swipe detector that flips a shared open flag for a panel reached from the
 * right edge. Each gesture must go through a touch-down, then horizontal touch slop, then drag
 * events from that same pointer. Drag deltas are consumed so other handlers don't also react to
 * them.
 */
package app.chat

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange

internal fun Modifier.scrollDismissArea(open: MutableState<Boolean>): Modifier = pointerInput(Unit) {
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false)
        // Only gestures that start near the right edge, or any gesture while open, are tracked.
        if (!(down.position.x > size.width - 80f) && !open.value) {
            return@awaitEachGesture
        }
        // Null means the pointer lifted or another handler consumed the movement, and then the
        // gesture ends.
        awaitHorizontalTouchSlopOrCancellation(down.id) { change, _ -> change.consume() }
            ?: return@awaitEachGesture
        var dragged = 0f
        while (true) {
            val change = awaitPointerEvent(PointerEventPass.Main).changes.firstOrNull { it.id == down.id }
            if (change == null || !change.pressed) {
                return@awaitEachGesture
            }
            val delta = change.positionChange().x
            if (delta != 0f) {
                change.consume()
                dragged += delta
                // Dragging left opens, dragging right closes.
                if (dragged < -100f) {
                    open.value = true
                    return@awaitEachGesture
                }
                // A right drag closes only when open; deltas of -60 then +170 sum to +110 and
                // close it.
                if (dragged > 100f && open.value) {
                    open.value = false
                    return@awaitEachGesture
                }
            }
        }
    }
}
