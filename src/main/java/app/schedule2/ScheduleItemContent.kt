/*
 * Draws a single schedule row and the schedules screen with Compose. The row shows a session icon,
 * the name, a timing line built from the one-time date or the cron fields, a status line, an
 * enable switch and an overflow menu. The menu's open state lives in a MutableState that the
 * caller owns. The screen wraps SchedulesList in a SectionContainer under a top bar with a back
 * button and forwards every callback unchanged.
 */
package app.schedule2

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.agent.status.SessionClient
import app.settings2.ModelKeys
import components.SectionContainer
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalTime
import java.time.format.TextStyle
import java.util.Locale
import schedule.Schedule
import schedule.ScheduleRun
import screenstate.ScheduleListState
import ui.SchedulesList
import ui.ScreenTopBar
import ui.sessionIcon
import ui.sessionLabel

/**
 * The row only displays the lastRun and nextRun values it is given. It computes neither.
 */
@Composable
fun ScheduleItemContent(
    session: SessionClient?,
    schedule: Schedule,
    onCheckedChange: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onRunNow: () -> Unit,
    onDelete: () -> Unit,
    context: Context,
    lastRun: ScheduleRun?,
    nextRun: Instant?,
    menuExpanded: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .padding(
                start = 12.dp,
                top = 10.dp,
                end = 4.dp,
                bottom = 10.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = ModelKeys.rememberPainter(sessionIcon(session?.location)),
            contentDescription = if (session == null) null else sessionLabel(session),
            modifier = Modifier.size(20.dp),
            tint = if (schedule.enabled) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column the leftover width, so the switch and menu keep their
        // size and long text is cut off with an ellipsis.
        Column(Modifier.weight(1f)) {
            val enabled = schedule.enabled
            Text(
                text = schedule.name,
                color = if (enabled) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge,
            )

            // One-time schedules show their date; cron schedules get a readable form for
            // daily, weekly and monthly patterns at a single time, else the raw expression.
            val oneTimeAt = schedule.oneTimeAt
            val timing: String = if (oneTimeAt != null) {
                formatDateTime(context, oneTimeAt)
            } else {
                val cronText = schedule.cron
                // With neither a one-time instant nor a cron set, the timing line is empty.
                if (cronText == null) {
                    ""
                } else {
                    val cron = ModelKeys.parseCron(cronText)
                    // The raw expression remains whenever parsing fails or no readable pattern
                    // below applies.
                    var text: String = cronText
                    if (cron != null) {
                        val hours = cron.hours.sortedValues
                        val minutes = cron.minutes.sortedValues
                        // A readable form is produced only when exactly one hour and one minute
                        // are set. Any other count shows the raw text.
                        if (hours.size == 1 && minutes.size == 1) {
                            val timeText = scheduleTimeFormatter.format(LocalTime.of(hours.first(), minutes.first()))
                            val daysOfMonth = cron.daysOfMonth.sortedValues
                            val daysOfWeek = cron.daysOfWeek.sortedValues
                            // "Every day" requires the day-of-month values to be exactly 1 to 31
                            // and the day-of-week values exactly 0 to 6. For example, hours [7]
                            // and minutes [30] with those full lists give the daily string with
                            // the formatted 07:30 time.
                            val everyDay = daysOfMonth == (1..31).toList() && daysOfWeek == (0..6).toList()
                            // A weekly pattern is all days of the month plus a single weekday. Two
                            // or more weekdays fall through to the raw expression.
                            val weekly = daysOfMonth == (1..31).toList() && daysOfWeek.size == 1
                            val monthly = daysOfMonth.size == 1 && daysOfWeek == (0..6).toList()
                            if (everyDay) {
                                text = context.getString(2131756100, timeText)
                            } else if (weekly) {
                                val dayOfWeek = daysOfWeek.first()
                                text = context.getString(
                                    2131756105,
                                    DayOfWeek.of(if (dayOfWeek == 0) 7 else dayOfWeek)
                                        .getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                                    timeText,
                                )
                            } else if (monthly) {
                                // A monthly pattern is a single day of the month with every
                                // weekday, such as day 15.
                                text = context.getString(2131756102, daysOfMonth.first(), timeText)
                            }
                        }
                    }
                    text
                }
            }
            Text(
                text = timing,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )

            // The status checks are ordered by priority. A running last run wins, then the next
            // run but only while enabled, then the relative time of the last start, and otherwise
            // a fallback string.
            val status = if (lastRun != null && lastRun.isRunning) {
                stringResource(2131756094)
            } else if (nextRun != null && enabled) {
                stringResource(2131756069, formatDateTime(context, nextRun.toEpochMilli()))
            } else if (lastRun != null) {
                stringResource(2131756062, formatRelativeTime(context, lastRun.startedAt))
            } else {
                stringResource(2131756067)
            }
            Text(
                text = status,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Switch(
            checked = schedule.enabled,
            onCheckedChange = onCheckedChange,
        )
        val expanded = menuExpanded.value
        // remember keeps one lambda instance across recompositions rather than creating a new one
        // on each pass.
        val onExpandedChange = remember { { value: Boolean -> menuExpanded.value = value } }
        ScheduleItemMenu(expanded, onExpandedChange, onEdit, onRunNow, onDelete)
    }
}

/**
 * Apart from onBack, which goes to the top bar, all callbacks are passed to SchedulesList by
 * position. Their order must match its parameter order.
 */
@Composable
fun SchedulesScreenContent(
    state: ScheduleListState,
    onAdd: () -> Unit,
    onRefresh: () -> Unit,
    onToggle: (Schedule) -> Unit,
    onRequestPermission: () -> Unit,
    onEdit: (Schedule) -> Unit,
    onDismissMessage: () -> Unit,
    onOpenSettings: () -> Unit,
    onDelete: (Schedule) -> Unit,
    onBack: () -> Unit,
    onRunNow: (Schedule) -> Unit,
    onOpen: (Schedule) -> Unit,
) {
    SectionContainer {
        SchedulesList(
            state,
            onAdd,
            onRefresh,
            onToggle,
            onRequestPermission,
            onEdit,
            onDismissMessage,
            onOpenSettings,
            onDelete,
            onRunNow,
            onOpen,
        )
    }
    ScreenTopBar(
        title = stringResource(2131756152),
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The back arrow has no content description.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        },
    )
}
