/*
 * Draws a circular progress indicator into a DrawScope. It draws a full track ring first, then,
 * when progress is positive, an arc over it in the progress color. Both use the same round-capped
 * stroke, 2.6 dp wide.
 */
package app.chat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

class ProgressRing (
        private val trackColor: Color,
        private val progress: Float?,
        private val progressColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke (scope: DrawScope) {
        with(scope) {
            val stroke = Stroke(width = 2.6.dp.toPx(), cap = StrokeCap.Round)
            drawArc(
                    color = trackColor,
                    startAngle = 0.0F,
                    sweepAngle = 360.0F,
                    useCenter = false,
                    style = stroke,
            )
            val value = progress
            // Null or zero progress draws only the track.
            if (value != null && value > 0.0F) {
                // Progress is a percentage; draw it clockwise from the top.
                val sweepAngle = value.coerceIn(0.0F, 100.0F) / 100.0F * 360.0F
                // For example, progress 25 gives a 90-degree sweep, and 150 is clamped to 100, a
                // full circle.
                drawArc(
                        color = progressColor,
                        startAngle = -90.0F,
                        sweepAngle = sweepAngle,
                        useCenter = false,
                        style = stroke,
                )
            }
        }
    }
}
