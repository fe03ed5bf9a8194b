/*
 * Routes drag events through a tree of drag nodes. The field left remembers the child under the
 * drag point, and right is the fallback when no child is hovered. dispatchDragLocation hit-tests
 * or searches for that child, sends entered, location and ended calls to the nodes the pointer
 * moved between, then stores the new child in left. Entered and drop go to right first. Ended goes
 * to both and forgets left.
 */
package app.drag

import app.speech.ProxyHolder
import app.tree.DropTarget
import app.tree.TreeParent
import app.tree.ViewTraversal
import app.session2.DragAction
import android.view.DragEvent
import app.settings3.FileNodeMapper
import app.settings3.HitTestUtils
import app.node.BaseNode
import kotlin.jvm.internal.Ref

class DragNode : BaseNode(), DropTarget, TreeParent {
    var left: DragNode? = null
    var right: DragNode? = null

    /**
     * The Boolean from left wins whenever left is set, even when it is false. Right is asked only
     * when left is null, and with neither set the result is false.
     */
    fun dispatchDragStarted(dragEvent: ProxyHolder): Boolean = left?.dispatchDragStarted(dragEvent) ?: right?.dispatchDragStarted(dragEvent) ?: false

    fun dispatchDragEntered(dragEvent: ProxyHolder) {
        right?.dispatchDragEntered(dragEvent) ?: left?.dispatchDragEntered(dragEvent)
    }

    fun dispatchDragEnded(dragEvent: ProxyHolder) {
        right?.dispatchDragEnded(dragEvent)
        left?.dispatchDragEnded(dragEvent)
        left = null
    }

    fun dispatchDragLocation(dragEvent: ProxyHolder) {
        val activity = left
        // The remembered child is kept only while the point, built by offsetOf from the event's x
        // and y, still lies inside it.
        val viewAtLocation = activity?.takeIf {
            val dragEvent = dragEvent.target as DragEvent
            HitTestUtils.containsPosition(it, FileNodeMapper.offsetOf(dragEvent.x, dragEvent.y))
        }
        val findViewAt = viewAtLocation ?: // Otherwise search the children for a node under the drag point
        if (!host.attached) null else {
            val found = Ref.ObjectRef<DropTarget?>()
            ViewTraversal.traverseDescendants(
                this,
                DragAction(found, this, dragEvent, 14),
            )
            found.element as DragNode?
        }
        if (findViewAt != null && activity == null) {
            // Entered a child node
            findViewAt.dispatchDragEntered(dragEvent)
            findViewAt.dispatchDragLocation(dragEvent)
            right?.dispatchDragEnded(dragEvent)
        } else if (findViewAt == null && activity != null) {
            // Left the hovered child
            right?.dispatchDragEntered(dragEvent)
            right?.dispatchDragLocation(dragEvent)
            activity.dispatchDragEnded(dragEvent)
        } else if (findViewAt != activity) {
            // Moved to a different child
            findViewAt?.dispatchDragEntered(dragEvent)
            findViewAt?.dispatchDragLocation(dragEvent)
            activity?.dispatchDragEnded(dragEvent)
        } else if (findViewAt != null) {
            findViewAt.dispatchDragLocation(dragEvent)
        } else {
            right?.dispatchDragLocation(dragEvent)
        }
        // This is stored after the transitions, so the next call compares against this result.
        this.left = findViewAt
    }

    fun dispatchDragDrop(dragEvent: ProxyHolder) {
        right?.dispatchDragDrop(dragEvent) ?: left?.dispatchDragDrop(dragEvent)
    }

    override fun traversalKey(): Any = Sentinel

    override fun clear() {
        left = null
        right = null
    }
}
