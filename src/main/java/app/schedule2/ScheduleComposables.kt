/*
 * Draws the schedule list route: it builds a ScheduleListState from the schedules, runs, runtimes
 * and the next alarm of each, passes it to SchedulesScreenContent with callbacks, and shows a
 * delete confirmation on top while one is pending. Row callbacks get a Schedule and pass on only
 * its id. Whether exact alarms are allowed is read once and read again only when the screen asks
 * to refresh; that is the only point where every alarm is re-armed.
 */
package app.schedule2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.agent.status.SessionClient
import com.dalvaro.andcode.R
import java.time.Instant
import schedule.Schedule
import schedule.ScheduleRun
import screenstate.ScheduleListState

object ScheduleComposables {
    /**
     * The "schedules" route: the list of schedules with their switches and menus, a notice
     * while exact alarms are not allowed, and a confirmation before a schedule is deleted.
     * Coming back to the screen after exact alarms were allowed re-arms every alarm.
     */
    @JvmStatic
    @Composable
    fun renderSchedule(
        schedules: List<Schedule>,
        runs: List<ScheduleRun>,
        runtimes: List<SessionClient>,
        nextFireAt: (Schedule) -> Instant?,
        onBack: () -> Unit,
        onCreate: () -> Unit,
        onOpen: (String) -> Unit,
        onEdit: (String) -> Unit,
        onRunNow: (String) -> Unit,
        onDelete: (String) -> Unit,
        onSetEnabled: (String, Boolean) -> Unit,
        exactAlarmsAllowed: () -> Boolean,
        rescheduleAll: () -> Unit,
    ) {
        // Used only to start the settings screens below.
        val context = LocalContext.current
        // Read once when first composed; after that it changes only in onRefresh, so the notice
        // reflects the last check, not the live permission.
        var allowed by remember { mutableStateOf(exactAlarmsAllowed()) }
        // Saveable, so a dismissed notice stays hidden after rotation, while [allowed] is read
        // again when the state is rebuilt.
        var noticeDismissed by rememberSaveable { mutableStateOf(false) }
        // The schedule awaiting confirmation; while non-null the dialog below is shown, and
        // onDelete is called only from that dialog.
        var pendingDelete by remember { mutableStateOf<Schedule?>(null) }
        // Opens this app's details page in system settings; it is also the fallback when the
        // exact-alarm request screen cannot be opened.
        val openAppSettings = {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        // The map holds one entry per schedule id, null where nextFireAt has no time. The last
        // value shows the notice only when alarms are refused and it was not dismissed: allowed
        // false and not dismissed gives true, and either one flipped gives false.
        SchedulesScreenContent(
            state = ScheduleListState(
                schedules,
                runs,
                runtimes,
                schedules.associate { it.id to nextFireAt(it) },
                !allowed && !noticeDismissed,
            ),
            onAdd = onCreate,
            onRefresh = {
                val now = exactAlarmsAllowed()
                // Alarms set while exact ones were refused are inexact; they are set again exactly.
                if (now && !allowed) rescheduleAll()
                allowed = now
            },
            onToggle = { onSetEnabled(it.id, !it.enabled) },
            onRequestPermission = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Below Android 12 (S) there is no exact-alarm request screen, and the tap
                    // does nothing. If starting it throws, the app details page opens instead.
                    runCatching {
                        context.startActivity(
                            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.packageName))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }.onFailure { openAppSettings() }
                }
            },
            onEdit = { onEdit(it.id) },
            onDismissMessage = { noticeDismissed = true },
            onOpenSettings = openAppSettings,
            onDelete = { pendingDelete = it },
            onBack = onBack,
            onRunNow = { onRunNow(it.id) },
            onOpen = { onOpen(it.id) },
        )
        // Copied to a local value because a delegated var cannot be smart-cast to non-null inside
        // the dialog's lambdas.
        val toDelete = pendingDelete
        if (toDelete != null) {
            // Confirming clears the pending schedule before deleting it by id; cancelling or
            // tapping outside only clears it.
            AlertDialog(
                onDismissRequest = { pendingDelete = null },
                title = { Text(stringResource(R.string.schedule_delete_title)) },
                text = { Text(stringResource(R.string.schedule_delete_message, toDelete.displayName())) },
                confirmButton = {
                    TextButton(onClick = {
                        pendingDelete = null
                        onDelete(toDelete.id)
                    }) { TextButtonContent.EIGHTH_VARIANT(this) }
                },
                dismissButton = {
                    TextButton(onClick = { pendingDelete = null }) { TextButtonContent.SECOND_VARIANT(this) }
                },
            )
        }
    }
}
