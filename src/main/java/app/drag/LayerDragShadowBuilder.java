/*
 * Supplies an Android drag shadow that is drawn by a callback. onDrawShadow wraps the system
 * canvas, saves the draw scope's density, layout direction, canvas and size, swaps in this
 * builder's density, left-to-right direction, the wrapper and its packed size, runs drawBlock
 * between begin and end, then restores the saved values. onProvideShadowMetrics passes each packed
 * dimension through the density's A0 and then Q to get integer width and height, and puts the
 * touch point at the centre.
 */
package app.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import drawscope.CanvasDrawScope;
import drawscope.DrawParams;

import functions.Callback1;

import geometry.PackedSize;

import graphics.CanvasDefaults;
import graphics.CanvasWrapper;
import graphics.ComposeCanvas;

import unit.Density;
import unit.LayoutDirection;
import unit.ScreenDensity;

public final class LayerDragShadowBuilder extends View.DragShadowBuilder {

    public final Density density;
    /**
     * Width and height packed into one long, read back with PackedSize.
     */
    public final long size;
    public final Callback1 drawBlock;

    public LayerDragShadowBuilder(ScreenDensity density, long j, Callback1 callback1) {
        this.density = density;
        this.size = j;
        this.drawBlock = callback1;
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {
        // A new scope is made for every draw, and drawBlock receives it.
        CanvasDrawScope drawScope = new CanvasDrawScope();
        LayoutDirection layoutDirection = LayoutDirection.Ltr;
        Canvas canvas2 = CanvasDefaults.EMPTY;
        CanvasWrapper canvasWrapper = new CanvasWrapper();
        canvasWrapper.nativeCanvas = canvas;
        DrawParams drawParams = drawScope.drawParams;
        // Saved so the scope's parameters can be put back once drawing is done.
        Density density = drawParams.density;
        LayoutDirection layoutDirection2 = drawParams.layoutDirection;
        ComposeCanvas composeCanvas = drawParams.canvas;
        long j = drawParams.size;

        // Draw into the shadow canvas, then put the previous draw parameters back
        drawParams.density = this.density;
        drawParams.layoutDirection = layoutDirection;
        drawParams.canvas = canvasWrapper;
        drawParams.size = this.size;

        canvasWrapper.begin();
        drawBlock.invoke(drawScope);
        canvasWrapper.end();

        drawParams.density = density;
        drawParams.layoutDirection = layoutDirection2;
        drawParams.canvas = composeCanvas;
        drawParams.size = j;
    }

    @Override
    public final void onProvideShadowMetrics(Point point, Point point2) {
        int width = this.density.Q(this.density.A0(PackedSize.getWidth(this.size)));
        int height = this.density.Q(this.density.A0(PackedSize.getHeight(this.size)));
        point.set(width, height);
        // Integer division sets the touch point; a 101 by 60 shadow gives (50, 30).
        point2.set(width / 2, height / 2);
    }
}
