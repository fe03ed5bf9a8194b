/*
 * Forwards a cancel request, with its key, count and flag, to the execution service's static
 * cancel.
 */
package app.schedule2

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService

suspend fun cancelSchedule(service: ScheduleExecutionService, key: String, count: Int, enabled: Boolean) {
    ScheduleExecutionService.cancel(service, key, count, enabled)
}
