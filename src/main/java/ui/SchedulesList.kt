package ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.schedule2.ScheduleItemContent
import com.dalvaro.andcode.R
import schedule.Schedule
import screenstate.ScheduleListState

/**
 * The schedules as rows, with the exact-alarm notice above them and an add button. [onRefresh]
 * runs each time the screen comes back, e.g. from the alarm permission settings.
 */
@Composable
fun SchedulesList(
    state: ScheduleListState,
    onAdd: () -> Unit,
    onRefresh: () -> Unit,
    onToggle: (Schedule) -> Unit,
    onRequestPermission: () -> Unit,
    onEdit: (Schedule) -> Unit,
    onDismissMessage: () -> Unit,
    onOpenSettings: () -> Unit,
    onDelete: (Schedule) -> Unit,
    onRunNow: (Schedule) -> Unit,
    onOpen: (Schedule) -> Unit,
) {
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { onRefresh() }
    val context = LocalContext.current
    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            if (state.showExactAlarmNotice) {
                item {
                    Card(Modifier.fillMaxWidth().padding(12.dp)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(stringResource(R.string.schedule_exact_alarm_notice), style = MaterialTheme.typography.bodyMedium)
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                                TextButton(onClick = onDismissMessage) { Text(stringResource(R.string.schedule_notice_dismiss)) }
                                TextButton(onClick = onOpenSettings) { Text(stringResource(R.string.schedule_notice_app_settings)) }
                                TextButton(onClick = onRequestPermission) { Text(stringResource(R.string.schedule_notice_allow)) }
                            }
                        }
                    }
                }
            }
            if (state.schedules.isEmpty()) {
                item {
                    Text(
                        stringResource(R.string.schedule_list_empty),
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            items(state.schedules, key = { it.id }) { schedule ->
                key(schedule.id) {
                    val menuExpanded = remember { mutableStateOf(false) }
                    Box(Modifier.fillMaxWidth().clickable { onOpen(schedule) }) {
                        ScheduleItemContent(
                            session = state.runtimeOf(schedule),
                            schedule = schedule,
                            onCheckedChange = { onToggle(schedule) },
                            onEdit = { onEdit(schedule) },
                            onRunNow = { onRunNow(schedule) },
                            onDelete = { onDelete(schedule) },
                            context = context,
                            lastRun = state.lastRunOf(schedule),
                            nextRun = state.nextRuns[schedule.id],
                            menuExpanded = menuExpanded,
                        )
                    }
                    HorizontalDivider()
                }
            }
        }
        FloatingActionButton(onClick = onAdd, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) {
            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.schedule_add))
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenTopBar(title: String, navigationIcon: @Composable () -> Unit) {
    // A parent that hands down its full size as the minimum (the navigation host does) would make
    // the bar cover the whole screen and take every touch.
    TopAppBar(title = { Text(title) }, navigationIcon = navigationIcon, modifier = Modifier.wrapContentHeight(Alignment.Top))
}
