package app.settings2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter

/** Cron parsing for schedules and small pieces of the model and usage rows. */
object ModelKeys {
    /**
     * Parses "minute hour day-of-month month day-of-week". Each field takes "*", numbers, ranges
     * "a-b", lists "a,b" and steps "x/n"; a day of week of 7 means Sunday (0). Null when the text
     * is not such an expression.
     */
    @JvmStatic
    fun parseCron(text: String): CronExpression? {
        val fields = text.trim().split(Regex("\\s+"))
        if (fields.size != 5) return null
        val minutes = parseField(fields[0], 0, 59) ?: return null
        val hours = parseField(fields[1], 0, 23) ?: return null
        val daysOfMonth = parseField(fields[2], 1, 31) ?: return null
        val months = parseField(fields[3], 1, 12) ?: return null
        val weekdays = parseField(fields[4], 0, 7) ?: return null
        val daysOfWeek = CronField(weekdays.values.map { it % 7 }.toSet(), weekdays.restricted)
        return CronExpression(minutes, hours, daysOfMonth, months, daysOfWeek)
    }

    /** The parsed expression when [expression] is a valid cron expression, else null. */
    @JvmStatic
    fun findModel(expression: String): CronExpression? = parseCron(expression)

    private fun parseField(text: String, min: Int, max: Int): CronField? {
        val values = sortedSetOf<Int>()
        for (part in text.split(',')) {
            val slash = part.indexOf('/')
            val range = if (slash >= 0) part.substring(0, slash) else part
            val step = if (slash >= 0) part.substring(slash + 1).toIntOrNull()?.takeIf { it > 0 } ?: return null else 1
            val (from, to) = when {
                range == "*" -> min to max
                '-' in range -> {
                    val bounds = range.split('-')
                    if (bounds.size != 2) return null
                    (bounds[0].toIntOrNull() ?: return null) to (bounds[1].toIntOrNull() ?: return null)
                }
                else -> {
                    val single = range.toIntOrNull() ?: return null
                    single to if (slash >= 0) max else single
                }
            }
            if (from < min || to > max || from > to) return null
            values.addAll(from..to step step)
        }
        if (values.isEmpty()) return null
        return CronField(values, text != "*")
    }

    /** A painter for [image], kept across recompositions. */
    @Composable
    fun rememberPainter(image: ImageVector): Painter = rememberVectorPainter(image)
}
