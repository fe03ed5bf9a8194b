/*
 * A span that copies a DrawStyle onto the TextPaint used for the spanned text, switching between
 * fill and stroke rendering. Implementing UpdateAppearance marks it as changing only appearance,
 * not layout metrics.
 */
package app.text2

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import app.graphics.StrokeHelper
import app.drawstyle.DrawStyle
import app.drawstyle.Fill
import app.drawstyle.Stroke

internal class DrawStyleSpan(
    val drawStyle: DrawStyle,
) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint?) {
        // A null paint makes this a no-op.
        if (tp == null) return
        when (drawStyle) {
            // Only the style is set here, so any stroke width, join or cap already on the paint
            // stays as it was.
            Fill -> {
                tp.style = Paint.Style.FILL
            }

            is Stroke -> {
                // Stroke mode draws only the glyph outlines, using the width and miter limit from
                // the Stroke.
                tp.style = Paint.Style.STROKE
                tp.strokeWidth = drawStyle.width
                tp.strokeMiter = drawStyle.miter
                tp.strokeJoin =
                    with(drawStyle.join) {
                        // Join codes 0, 1 and 2 map to MITER, ROUND and BEVEL, and any other code
                        // falls back to MITER.
                        when {
                            StrokeHelper.isJoin(this, 0) -> Paint.Join.MITER
                            StrokeHelper.isJoin(this, 1) -> Paint.Join.ROUND
                            StrokeHelper.isJoin(this, 2) -> Paint.Join.BEVEL
                            else -> Paint.Join.MITER
                        }
                    }
                tp.strokeCap =
                    with(drawStyle.cap) {
                        // Caps follow the same scheme, with BUTT as the fallback.
                        when {
                            StrokeHelper.isCap(this, 0) -> Paint.Cap.BUTT
                            StrokeHelper.isCap(this, 1) -> Paint.Cap.ROUND
                            StrokeHelper.isCap(this, 2) -> Paint.Cap.SQUARE
                            else -> Paint.Cap.BUTT
                        }
                    }
                // Path effects are not applied to text.
                tp.pathEffect = null
            }
        }
    }
}
