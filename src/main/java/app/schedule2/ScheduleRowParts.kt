/*
 * Formats schedule times for display and draws the overflow menu of a schedule row. The formatters
 * follow the device locale, and the relative form measures from the current clock. The menu keeps
 * no state of its own: the caller holds whether it is open and changes it through
 * onExpandedChange.
 */
package app.schedule2

import android.content.Context
import android.text.format.DateUtils
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The time of day in the device's short style, e.g. "09:30" or "9:30 AM". */
val scheduleTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

/**
 * A date and time with an abbreviated month, in the device's locale and time zone, e.g. "12 May
 * 2026, 09:30"; the exact form depends on the locale.
 */
fun formatDateTime(context: Context, epochMs: Long): String =
    DateUtils.formatDateTime(
        context,
        epochMs,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH,
    )

/** "5 minutes ago", "yesterday" and the like. */
fun formatRelativeTime(context: Context, epochMs: Long): String =
    DateUtils.getRelativeTimeSpanString(epochMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

/** The overflow menu of a schedule row: edit, run now, delete. */
@Composable
fun ScheduleItemMenu(
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onRunNow: () -> Unit,
    onDelete: () -> Unit,
) {
    // The Box anchors the dropdown to the icon button, so the menu opens beside it.
    Box {
        IconButton(onClick = { onExpandedChange(true) }) {
            Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.schedule_menu))
        }
        // A tap outside or the back key closes the menu through the caller.
        DropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
            // Each item closes the menu before it acts, so the menu is not left open behind a
            // dialog or a new screen the action opens.
            DropdownMenuItem(text = { Text(stringResource(R.string.schedule_edit)) }, onClick = {
                onExpandedChange(false)
                onEdit()
            })
            DropdownMenuItem(text = { Text(stringResource(R.string.schedule_run_now)) }, onClick = {
                onExpandedChange(false)
                onRunNow()
            })
            DropdownMenuItem(text = { Text(stringResource(R.string.schedule_delete)) }, onClick = {
                onExpandedChange(false)
                onDelete()
            })
        }
    }
}
