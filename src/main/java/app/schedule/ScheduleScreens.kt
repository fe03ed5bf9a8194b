/*
 * Draws the screen that creates or edits a schedule. All input lives in one ScheduleForm value,
 * and each field replaces it with a copy. The repeat type chosen decides which timing fields
 * appear. Saving calls ScheduleForm.toSchedule with the edited schedule as its base. Only a result
 * that is not null reaches onSave; a null result shows an error line instead.
 */
package app.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.agent.status.SessionClient
import app.schedule2.RepeatType
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeModel
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale
import schedule.Schedule
import ui.ScreenTopBar

object ScheduleScreens {
    /**
     * The "schedule-edit" route: creates a schedule when [schedule] is null, else edits it.
     * [runtimes] and [models] are offered as choices; the model is typed as "provider/model".
     */
    @Composable
    fun detailScreen(
        schedule: Schedule?,
        runtimes: List<SessionClient>,
        models: List<OpenCodeModel>,
        onSave: (Schedule) -> Unit,
        onBack: () -> Unit,
    ) {
        // A new schedule goes to the selected connection, as the chat does.
        val selectedId = (LocalContext.current.applicationContext as? AndCodeApplication)?.connections()?.selectedFlow?.value?.id
        // Because the state is keyed by the schedule's id, opening a different schedule starts
        // again from that schedule's stored fields. Recomposing the same schedule keeps the user's
        // edits.
        var form by remember(schedule?.id) {
            // A new form picks the selected connection if it is among runtimes, else the first
            // runtime. With no runtimes it picks null.
            mutableStateOf(schedule?.let { ScheduleForm.from(it) } ?: ScheduleForm(runtimeId = (runtimes.firstOrNull { it.id == selectedId } ?: runtimes.firstOrNull())?.id))
        }
        // The error flag changes only when Save is pressed. It stays visible while the user edits,
        // until the next attempt succeeds.
        var invalid by remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize()) {
            ScreenTopBar(
                title = stringResource(if (schedule == null) R.string.schedule_new_title else R.string.schedule_edit_title),
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
                },
            )
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(form.name, { form = form.copy(name = it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_field_name)) }, singleLine = true)
                OutlinedTextField(form.prompt, { form = form.copy(prompt = it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_field_prompt)) }, minLines = 3)
                Text(stringResource(R.string.schedule_field_runtime), style = MaterialTheme.typography.titleSmall)
                // A null runtimeId highlights no chip.
                ChipRow(runtimes.map { it.id to it.displayName }, form.runtimeId) { form = form.copy(runtimeId = it) }
                OutlinedTextField(form.directory, { form = form.copy(directory = it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_field_directory)) }, singleLine = true)
                // The model is free text in "provider/model" form. The hint line lists at most the
                // first six known models, in that form.
                OutlinedTextField(
                    form.model,
                    { form = form.copy(model = it) },
                    Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.schedule_field_model)) },
                    supportingText = { Text(models.take(6).joinToString { "${it.providerId}/${it.id}" }) },
                    singleLine = true,
                )
                Text(stringResource(R.string.schedule_field_repeat), style = MaterialTheme.typography.titleSmall)
                // These labels are looked up by RepeatType ordinal, so their order must follow the
                // declaration order of RepeatType's entries.
                val repeatLabels = listOf(R.string.schedule_repeat_once, R.string.schedule_repeat_daily, R.string.schedule_repeat_weekly, R.string.schedule_repeat_monthly, R.string.schedule_repeat_custom)
                // Chips use the enum name as their key, and valueOf turns the chosen key back into
                // the type. Switching types keeps the values typed for the other types.
                ChipRow(RepeatType.entries.map { it.name to stringResource(repeatLabels[it.ordinal]) }, form.repeat.name) {
                    form = form.copy(repeat = RepeatType.valueOf(it))
                }
                when (form.repeat) {
                    RepeatType.ONCE -> OutlinedTextField(form.date, { form = form.copy(date = it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_field_date)) }, singleLine = true)
                    // DayOfWeek values run from Monday 1 to Sunday 7, the same numbers
                    // ScheduleForm.weekday uses. Names are shown short, in the device locale.
                    RepeatType.WEEKLY -> ChipRow(DayOfWeek.entries.map { it.value.toString() to it.getDisplayName(TextStyle.SHORT, Locale.getDefault()) }, form.weekday.toString()) {
                        form = form.copy(weekday = it.toInt())
                    }
                    RepeatType.MONTHLY -> OutlinedTextField(form.dayOfMonth, { form = form.copy(dayOfMonth = it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_field_day_of_month)) }, singleLine = true)
                    RepeatType.CUSTOM -> OutlinedTextField(form.cron, { form = form.copy(cron = it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_field_cron)) }, singleLine = true)
                    // Daily repeats need only the time field below.
                    RepeatType.DAILY -> Unit
                }
                // A custom cron carries its own time, and toSchedule ignores the time field there,
                // so it is hidden.
                if (form.repeat != RepeatType.CUSTOM) {
                    OutlinedTextField(form.time, { form = form.copy(time = it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_field_time)) }, singleLine = true)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.schedule_field_auto_approve), Modifier.weight(1f))
                    Switch(form.autoApprove, { form = form.copy(autoApprove = it) })
                }
                if (invalid) {
                    Text(stringResource(R.string.schedule_form_invalid), color = MaterialTheme.colorScheme.error)
                }
                // Passing the edited schedule as base keeps its id, so onSave gets an update
                // rather than a new entry. A null result only raises the error line.
                Button(onClick = {
                    val built = form.toSchedule(schedule)
                    invalid = built == null
                    if (built != null) onSave(built)
                }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.schedule_save))
                }
            }
        }
    }

    /**
     * Draws one scrolling row of filter chips. The chip whose key equals selected is highlighted,
     * and a tap reports that key. Callers turn keys back into values themselves, as the repeat and
     * weekday rows do.
     */
    @Composable
    private fun ChipRow(options: List<Pair<String, String>>, selected: String?, onSelect: (String) -> Unit) {
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for ((key, label) in options) {
                FilterChip(selected = key == selected, onClick = { onSelect(key) }, label = { Text(label) })
            }
        }
    }
}
