/*
 * Wraps an android.view.RenderNode as a RenderLayer. Each property setter keeps a Kotlin field and
 * forwards the value to the node, so reads come from the fields rather than the node. setPosition
 * and setPivotOffset share size and usePivotCenter to keep the pivot centred when asked.
 * setOutline and setClipEnabled both go through updateClipping, which chooses between bounds and
 * outline clipping. drawInto records a block into the node's display list while temporarily
 * swapping the owner's scope state, and drawLayer draws that recorded node onto a display-list
 * canvas.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Outline
import android.os.Build
import android.view.DisplayListCanvas
import android.view.RenderNode
import android.view.View
import app.settings3.P0_2
import app.settings3.x1_2
import k0.I_2
import k0.q_2
import k0.r_2
import k0.t_2
import java.util.concurrent.atomic.AtomicBoolean

class RenderNodeLayer(
    view: View,
    canvasHolder: r_2,
    owner: m0.b_2
) : RenderLayer {

    val canvasHolder: r_2 = canvasHolder
    val owner: m0.b_2 = owner
    val renderNode: RenderNode = RenderNode.create("Compose", view)

    /**
     * This is the last size given to setPosition. It is used to centre the pivot and, together
     * with outlineSize, to size the recording canvas.
     */
    var size : Long = 0L
    /**
     * This holds the outline size from setOutline. drawInto records at the larger of this and size
     * on each axis.
     */
    var outlineSize: Long = 0L

    //// Begin: Exposed properties from RenderNode
    override var alpha = 1.0f
        set(value) {
            field = value
            renderNode.setAlpha(value)
        }

    /**
     * See [RenderNode.getScaleX]
     */
    override var scaleX = 1.0f
        set(value) {
            field = value
            renderNode.setScaleX(value)
        }

    /**
     * See [RenderNode.getScaleY]
     */
    override var scaleY = 1.0f
        set(value) {
            field = value
            renderNode.setScaleY(value)
        }

    /**
     * See [RenderNode.getTranslationX]
     */
    override var translationX = 0.0f
        set(value) {
            field = value
            renderNode.setTranslationX(value)
        }

    /**
     * See [RenderNode.getTranslationY]
     */
    override var translationY = 0.0f
        set(value) {
            field = value
            renderNode.setTranslationY(value)
        }

    /**
     * See [RenderNode.getElevation]
     */
    override var elevation = 0.0f
        set(value) {
            field = value
            renderNode.setElevation(value)
        }

    /**
     * See [RenderNode.getAmbientShadowColor]
     */
    override var ambientShadowColor: Long = I_2.u()
        set(value) {
            // Below API 28, neither the field nor the node changes, so the getter keeps returning
            // the default I_2.u().
            if (Build.VERSION.SDK_INT >= 28) {
                field = value
                RenderNodeShadowHelper.setAmbientShadowColor(renderNode, I_2.D(value))
            }
        }

    /**
     * See [RenderNode.getSpotShadowColor]
     */
    override var spotShadowColor: Long = I_2.u()
        set(value) {
            if (Build.VERSION.SDK_INT >= 28) {
                field = value
                RenderNodeShadowHelper.setSpotShadowColor(renderNode, I_2.D(value))
            }
        }

    /**
     * See [RenderNode.getRotationX]
     */
    override var rotationX = 0.0f
        set(value) {
            field = value
            renderNode.setRotationX(value)
        }

    /**
     * See [RenderNode.getRotationY]
     */
    override var rotationY = 0.0f
        set(value) {
            field = value
            renderNode.setRotationY(value)
        }

    /**
     * See [RenderNode.getRotation]
     */
    override var rotation = 0.0f
        set(value) {
            field = value
            renderNode.setRotation(value)
        }

    /**
     * setPivotOffset sets this flag, and setPosition reads it to recentre the pivot whenever the
     * size changes.
     */
    var usePivotCenter = false
    /**
     * calculateMatrix allocates this lazily and then reuses it.
     */
    var matrix: Matrix? = null
    var clipRequested = false
    /**
     * The two applied flags record what was last sent to the node, so updateClipping calls the
     * node only when a value actually changes.
     */
    var clipToOutlineApplied = false
    var clipToBoundsApplied = false
    var hasOutline = false
    override var cameraDistance = 8.0f
        set(value) {
            field = value
            // The render node receives the distance negated
            renderNode.setCameraDistance(-value)
        }

    override val drawParams: Int = 3

    /**
     * If P0_2.U matches the value against 1, or the drawParams check fails, type 1 is applied;
     * otherwise the requested value is passed through. The field always keeps the requested value,
     * even when type 1 is applied.
     */
    override var compositingStrategy: Int = 0
        set(value) {
            field = value
            if (P0_2.U(value, 1) || !I_2.p(drawParams, 3)) {
                applyLayerType(1)
            } else {
                applyLayerType(value)
            }
        }

    init {
        // The first layer sets each render node property to its own current value once
        if (isFirstInstance.getAndSet(false)) {
            renderNode.setScaleX(renderNode.getScaleX())
            renderNode.setScaleY(renderNode.getScaleY())
            renderNode.setTranslationX(renderNode.getTranslationX())
            renderNode.setTranslationY(renderNode.getTranslationY())
            renderNode.setElevation(renderNode.getElevation())
            renderNode.setRotation(renderNode.getRotation())
            renderNode.setRotationX(renderNode.getRotationX())
            renderNode.setRotationY(renderNode.getRotationY())
            renderNode.setCameraDistance(renderNode.getCameraDistance())

            renderNode.setPivotX(renderNode.getPivotX())
            renderNode.setPivotY(renderNode.getPivotY())
            renderNode.setClipToOutline(renderNode.getClipToOutline())
            renderNode.setClipToBounds(false)
            renderNode.setAlpha(renderNode.getAlpha())
            renderNode.isValid()
            renderNode.setLeftTopRightBottom( 0, 0, 0, 0)
            renderNode.offsetLeftAndRight (0)
            renderNode.offsetTopAndBottom (0)
            if (Build.VERSION.SDK_INT >= 28) {
                RenderNodeShadowHelper.setAmbientShadowColor(renderNode, RenderNodeShadowHelper.getAmbientShadowColor(renderNode))
                RenderNodeShadowHelper.setSpotShadowColor(renderNode, RenderNodeShadowHelper.getSpotShadowColor(renderNode))
            }
            RenderNodeHelper.discardDisplayList(renderNode)
            renderNode.setLayerType(0)
            renderNode.setHasOverlappingRendering(renderNode.hasOverlappingRendering())
        }
        // Every instance starts with bounds clipping off and layer type 0. This matches
        // clipToBoundsApplied being false, so the change check in updateClipping starts from the
        // node's real state.
        renderNode.setClipToBounds(false)
        applyLayerType(0)
        t_2.h
    }

    //// Begin: Operations exposed on the actual RenderNode
    override fun discardDisplayList()  {
        // No-op
    }

    override fun isValid(): Boolean {
        return renderNode.isValid()
    }

    /**
     * The display list is discarded through the helper, while the overridden discardDisplayList
     * above does nothing.
     */
    override fun invalidateRenderNode() {
        RenderNodeHelper.discardDisplayList(renderNode)
    }

    /**
     * The same Matrix object is returned on every call and overwritten each time, so a caller that
     * keeps the result sees it change on the next call.
     */
    override fun calculateMatrix(): Matrix {
        var matrix = this.matrix
        if (matrix == null) {
            matrix = Matrix()
            this.matrix = matrix
        }
        renderNode.getMatrix(matrix)
        return matrix
    }

    override fun setPosition( left: Int, top: Int, size: Long) {
        // Right and bottom are left plus X0.j.c(size) and top plus X0.j.b(size). If those are 100
        // and 50, then left 10 and top 20 give bounds 10, 20, 110, 70.
        renderNode.setLeftTopRightBottom(
            left,
            top,
            left + X0.j.c(size),
            top + X0.j.b(size)
        )

        // The pivot is recomputed only when the size differs from the stored one. With centring
        // on, a width of 100 puts pivotX at 50.
        if (!X0.j.a(this.size, size)) {
            if (usePivotCenter) {
                renderNode.setPivotX(X0.j.c(size) / 2f)
                renderNode.setPivotY(X0.j.b(size) / 2f)
            }
            this.size = size
        }
    }

    override fun setPivotOffset(pivotOffset: Long) {
        // An unspecified offset keeps the pivot at the centre of the layer
        if (x1_2.D(pivotOffset)) {
            usePivotCenter = true
            renderNode.setPivotX(X0.j.c(size) / 2.0f)
            renderNode.setPivotY(X0.j.b(size) / 2.0f)
        } else {
            usePivotCenter = false
            // An explicit offset is split into its x and y parts and applied as is. Later size
            // changes leave it unchanged because usePivotCenter is now false.
            renderNode.setPivotX(j0.c_2.e(pivotOffset))
            renderNode.setPivotY(j0.c_2.f(pivotOffset))
        }
    }

    /**
     * Records [drawBlock] into the render node's display list.
     */
    override fun drawInto(
        fallback: X0.b_2,
        canvasDrawScope: X0.k_2,
        compositionContext: LayerHandle,
        drawBlock: (m0.b_2) -> Unit
    ) {
        var composeOwner = owner
        // The recording area is the larger of the layer and outline sizes on each axis. For
        // example, 100 by 50 and 120 by 40 give 120 by 50.
        val canvas = renderNode.start(
            /* width = */ Math.max(X0.j.c(size), X0.j.c(outlineSize)),
            /* height = */ Math.max(X0.j.b(size), X0.j.b(outlineSize))
        )

        try {
            val canvasHolder: r_2 = canvasHolder
            // The holder's current canvas is saved so it can be restored after recording, once the
            // holder has been pointed at the node's recording canvas.
            val androidCanvas = canvasHolder.a().v()
            canvasHolder.a().w(
                canvas as Canvas
            )
            val androidCanvasScope = canvasHolder.a()

            // These five values are read before being overwritten and are written back in the
            // finally block. That way the owner's scope is restored even if drawBlock throws.
            val previousSize = composeOwner.F().s()
            val previousLayoutDirection = composeOwner.F().w()
            val previousCanvas = composeOwner.F().p()
            val previousCompositionContext = composeOwner.F().z()
            val previousGraphicsLayer = composeOwner.F().v()

            // Update the properties on the scope
            val receiverScope = composeOwner.F()
            receiverScope.N(fallback)
            receiverScope.Q(canvasDrawScope)
            receiverScope.M(androidCanvasScope)
            receiverScope.R(U2.h_2.G(size))
            receiverScope.O(compositionContext)
            // The calls n() and k() bracket drawBlock, and k() sits in finally so the pair stays
            // balanced on exceptions.
            androidCanvasScope.n()
            try {
                drawBlock(composeOwner)
            } finally {
                androidCanvasScope.k()
                // Restore the scope state
                val receiverScope = composeOwner.F()
                receiverScope.N(previousSize)
                receiverScope.Q(previousLayoutDirection)
                receiverScope.M(previousCanvas)
                receiverScope.R(previousCompositionContext)
                receiverScope.O(previousGraphicsLayer)
            }
            canvasHolder.a().w(androidCanvas)
        } finally {
            // end runs in the outer finally, so every start on the node is matched by an end.
            renderNode.end(canvas)
        }
    }

    /**
     * The canvas must unwrap to a DisplayListCanvas, or the cast throws.
     */
    override fun drawLayer(canvas: q_2) {
        (k0.d_2.a(canvas) as DisplayListCanvas).drawRenderNode(renderNode)
    }

    override fun setOutline( outline: Outline?, newOutlineSize: Long) {
        outlineSize = newOutlineSize
        renderNode.setOutline(outline)
        // A null outline makes a clip request fall back to bounds clipping.
        hasOutline = outline != null
        updateClipping()
    }

    override fun setClipEnabled(clip: Boolean) {
        clipRequested = clip
        updateClipping()
    }

    /**
     * The node gets at most one kind of clip. A request with an outline clips to the outline, a
     * request without one clips to the bounds, and no request turns both off.
     */
    public fun updateClipping() {
        val clipToBounds = clipRequested && !hasOutline
        val clipToOutline = clipRequested && hasOutline
        if (clipToBounds != clipToBoundsApplied) {
            clipToBoundsApplied = clipToBounds
            renderNode.setClipToBounds(clipToBounds)
        }
        if (clipToOutline != clipToOutlineApplied) {
            clipToOutlineApplied = clipToOutline
            renderNode.setClipToOutline(clipToOutline)
        }
    }

    /**
     * Value 1 gives setLayerType(2), which is View.LAYER_TYPE_HARDWARE, with overlapping rendering
     * on. Value 2 gives no layer with overlapping rendering off. Any other value gives no layer
     * with overlapping rendering on, and every branch clears the layer paint.
     */
    public fun applyLayerType(value : Int) {
        val node = renderNode
        if (P0_2.U(value, 1)) {
            node.setLayerType(2)
            node.setLayerPaint(null)
            node.setHasOverlappingRendering(true)
        } else if (P0_2.U(value, 2)) {
            node.setLayerType(0)
            node.setLayerPaint(null)
            node.setHasOverlappingRendering(false)
        } else {
            node.setLayerType(0)
            node.setLayerPaint(null)
            node.setHasOverlappingRendering(true)
        }
    }


    companion object {
        /**
         * This flag is shared by all instances in the process and is cleared by the first
         * constructor call.
         */
        @JvmField val isFirstInstance: AtomicBoolean = AtomicBoolean(true)
    }


}
