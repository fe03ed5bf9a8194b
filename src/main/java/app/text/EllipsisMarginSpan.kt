package app.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import archive.ArchiveInfo
import app.runtime.AppIcons

/**
 * A LeadingMarginSpan without a margin. When the last line of the layout
 * is ellipsized, it translates the canvas by that line's ellipsis offsets.
 */
class EllipsisMarginSpan : LeadingMarginSpan {

    /**
     * Zero width, so text never moves; the span only shifts the canvas while drawing.
     */
    override fun getLeadingMargin(first: Boolean): Int = 0

    override fun drawLeadingMargin(
        c: Canvas?,
        p: Paint?,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence?,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout?,
    ) {
        if (layout == null || p == null) return
        val line = layout.getLineForOffset(start)
        // Only the layout's last line can be shifted; earlier lines return before any translation.
        if (line != layout.lineCount - 1) return
        val unitValue = ArchiveInfo.unitValue
        // line has no ellipsis
        if (layout.getEllipsisCount(line) <= 0) return

        val ellipsisStart = AppIcons.ellipsisStart(layout, line, p)
        val ellipsisWidth = AppIcons.ellipsisWidth(layout, line, p)
        // For example, an ellipsis start of 120f and width of 10f move the canvas 130f to the
        // right.
        val shift = ellipsisStart + ellipsisWidth
        if (shift != 0f) c!!.translate(shift, 0f)
    }
}
