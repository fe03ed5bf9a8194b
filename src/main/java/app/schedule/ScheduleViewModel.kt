package app.schedule

import androidx.lifecycle.ViewModel
import app.schedule2.AlarmScheduler
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.StateFlow
import schedule.Schedule
import schedule.ScheduleRun

/**
 * The schedule screens' view of the stored schedules and runs. Every change re-arms the alarms,
 * so the alarm of a schedule always follows its times and its switch.
 */
class ScheduleViewModel(application: AndCodeApplication) : ViewModel() {
    /** Arms the alarms; its context starts runs. */
    val runner: AlarmScheduler = application.alarmScheduler

    val store: ScheduleStore get() = runner.scheduleStore

    fun schedules(): StateFlow<List<Schedule>> = store.scheduleFlow

    fun runs(): StateFlow<List<ScheduleRun>> = store.runFlow

    /** Adds the schedule, or replaces the one with its id. */
    fun save(schedule: Schedule) {
        store.upsertSchedule(schedule)
        runner.rescheduleAll()
    }

    fun setEnabled(id: String, enabled: Boolean) {
        store.setScheduleEnabled(id, enabled)
        runner.rescheduleAll()
    }

    /** Removes the schedule with its runs; its alarms go first, as re-arming only sees stored ones. */
    fun delete(id: String) {
        runner.cancel(id)
        store.deleteSchedule(id)
        runner.rescheduleAll()
    }
}
