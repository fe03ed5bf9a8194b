package app.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.ceil

/**
 * A ReplacementSpan that reserves space in the text layout and draws nothing.
 */
class PlaceholderSpan : ReplacementSpan() {

    /**
     * Reassigned on every getSize call; reading it before the first call throws.
     */
    lateinit var fontMetrics: Paint.FontMetricsInt

    /**
     * Throws IllegalStateException until getSize has run at least once.
     */
    var ascentPx: Int = 0
        get() {
            check(laidOut) { "PlaceholderSpan is not laid out yet." }
            return field
        }
        private set

    var widthPx: Int = 0
        get() {
            check(laidOut) { "PlaceholderSpan is not laid out yet." }
            return field
        }
        private set

    private var laidOut = false

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) { /* nothing to draw; the span only reserves space */ }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetricsInt: Paint.FontMetricsInt?,
    ): Int {
        laidOut = true
        val defaultTextSize = paint.textSize
        fontMetrics = paint.fontMetricsInt

        // Assume that line height is more than zero.
        require(fontMetrics.descent > fontMetrics.ascent) {
            "Invalid fontMetrics: line height can not be negative."
        }

        // ceil(0f) is 0, so the span reserves no width and raises no ascent here.
        ascentPx = ceil(0f).toInt()
        widthPx = ceil(0f).toInt()

        // Null when only the width is being measured; then the line metrics are left untouched.
        fontMetricsInt?.apply {
            ascent = fontMetrics.ascent
            descent = fontMetrics.descent
            leading = fontMetrics.leading
            // Make sure the line is at least as tall as the placeholder.
            if (ascent > -ascentPx) ascent = -ascentPx
            // Top and bottom are widened so they always enclose the adjusted ascent and descent.
            top = minOf(fontMetrics.top, ascent)
            bottom = maxOf(fontMetrics.bottom, descent)
        }

        return widthPx
    }
}
