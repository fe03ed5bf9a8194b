package com.dalvaro.andcode.feature.schedule

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.schedule2.ScheduleStarter
import com.dalvaro.andcode.AndCodeApplication

/**
 * Receives a schedule's alarm (action com.example.andcode.RUN_SCHEDULE), starts the run and arms
 * the schedule's next alarm, since each alarm fires once.
 */
class ScheduleAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val scheduleId = intent.getStringExtra(ScheduleExecutionService.EXTRA_SCHEDULE_ID) ?: return
        val attempt = intent.getIntExtra(ScheduleExecutionService.EXTRA_ATTEMPT, 0)
        ScheduleStarter.startSchedule(context, scheduleId, attempt, automatic = true)
        (context.applicationContext as AndCodeApplication).alarmScheduler.rescheduleAll()
    }
}
