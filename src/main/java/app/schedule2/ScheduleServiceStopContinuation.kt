package app.schedule2

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService

suspend fun runScheduleOrStop(service: ScheduleExecutionService, key: String, count: Int, enabled: Boolean) {
    try {
        ScheduleExecutionService.runGuarded(service, key, count, enabled)
        return
    } finally {
        // Stop the service for this start id whether the run finished or failed
        val number = service.startIds.startIdFor(key)
        // Without a recorded start id for this key, the service keeps running.
        if (number != null) {
            val intValue = number.toInt()
            service.stopForeground(1)
            // This stops only if no newer start has arrived since.
            service.stopSelfResult(intValue)
        }
    }
}
