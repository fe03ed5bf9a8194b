/*
 * Starts ScheduleExecutionService as a foreground service, passing the schedule id, attempt number
 * and automatic flag as intent extras. It returns false instead of throwing when the start is
 * refused.
 */
package app.schedule2

import android.content.Context
import android.content.Intent
import android.util.Log
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService

object ScheduleStarter {
    fun startSchedule(
        context: Context,
        scheduleId: String,
        attempt: Int = 0,
        automatic: Boolean = true
    ): Boolean {
        val intent = Intent(context, ScheduleExecutionService::class.java)
        intent.putExtra("schedule_id", scheduleId)
        intent.putExtra("schedule_attempt", attempt)
        intent.putExtra("schedule_automatic", automatic)
        return try {
            // The platform can refuse this start and throw, for example when starting a foreground
            // service from the background is not allowed. The exception is logged and reported as
            // false.
            context.startForegroundService(intent)
            true
        } catch (error: Exception) {
            Log.w("ScheduleExecution", "Foreground start refused for schedule $scheduleId", error)
            false
        }
    }
}
