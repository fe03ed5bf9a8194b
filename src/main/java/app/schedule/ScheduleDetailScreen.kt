/*
 * This is a stateless composable. It draws only the schedule and runs it is given and sends every
 * action out through its callbacks, which get the schedule's id or the tapped run. Toggling the
 * switch, running now or editing changes nothing on screen until the caller passes an updated
 * schedule or run list. Runs are shown in the order the list holds them.
 */
package app.schedule

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.schedule2.formatDateTime
import com.dalvaro.andcode.R
import schedule.RunStatus
import schedule.Schedule
import schedule.ScheduleRun
import ui.ScreenTopBar

/**
 * The "schedule-detail" route: the schedule's prompt and timing, its switch, and its runs, newest
 * first; a run opens its session.
 */
@Composable
fun ScheduleDetailScreen(
    schedule: Schedule,
    runs: List<ScheduleRun>,
    onSetEnabled: (Boolean) -> Unit,
    onBack: () -> Unit,
    onEdit: (String) -> Unit,
    onRunNow: (String) -> Unit,
    onOpenRun: (ScheduleRun) -> Unit,
) {
    // The context is needed by formatDateTime, for both the timing line and each run's start time.
    val context = LocalContext.current
    Column(Modifier.fillMaxSize()) {
        ScreenTopBar(title = schedule.displayName()) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.schedule_enabled), Modifier.weight(1f))
            // The switch shows schedule.enabled. It only moves once the caller handles
            // onSetEnabled and recomposes with the new value.
            Switch(schedule.enabled, onSetEnabled)
            IconButton(onClick = { onRunNow(schedule.id) }) {
                Icon(Icons.Filled.PlayArrow, contentDescription = stringResource(R.string.schedule_run_now))
            }
            IconButton(onClick = { onEdit(schedule.id) }) {
                Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.schedule_edit))
            }
        }
        Text(schedule.prompt, Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
        // A one-time schedule shows its formatted date; otherwise the cron text is shown, and an
        // empty line if neither is set.
        val timing = schedule.oneTimeAt?.let { formatDateTime(context, it) } ?: schedule.cron.orEmpty()
        Text(timing, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(stringResource(R.string.schedule_runs_title), Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
        // The empty-state text is drawn above the LazyColumn, which still composes with no items.
        if (runs.isEmpty()) {
            Text(stringResource(R.string.schedule_never_run), Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn {
            // Keying by run id keeps each row's identity when the list changes. The ids must be
            // unique, because LazyColumn rejects duplicate keys.
            items(runs, key = { it.id }) { run ->
                Column(Modifier.fillMaxWidth().clickable { onOpenRun(run) }.padding(horizontal = 16.dp, vertical = 10.dp)) {
                    Text(formatDateTime(context, run.startedAt), style = MaterialTheme.typography.bodyMedium)
                    // The run's error, if any, is appended after a middle dot. For example, a
                    // failed run reads "Failed · timeout", with the label coming from the string
                    // resources.
                    Text(
                        stringResource(statusLabel(run.status)) + (run.error?.let { " · $it" } ?: ""),
                        color = if (run.status == RunStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                HorizontalDivider()
            }
        }
    }
}

/**
 * The when lists every RunStatus, so adding a constant to the enum stops this from compiling until
 * it gets a label.
 */
private fun statusLabel(status: RunStatus): Int = when (status) {
    RunStatus.PENDING -> R.string.schedule_status_pending
    RunStatus.RUNNING -> R.string.schedule_status_running
    RunStatus.SUCCEEDED -> R.string.schedule_status_succeeded
    RunStatus.FAILED -> R.string.schedule_status_failed
    RunStatus.CANCELLED -> R.string.schedule_status_cancelled
    RunStatus.TIMED_OUT -> R.string.schedule_status_timed_out
}
