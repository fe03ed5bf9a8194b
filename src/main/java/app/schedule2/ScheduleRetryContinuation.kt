/*
 * Suspends while the execution service's static retry runs the given schedule run with the session
 * client and handler, and returns whatever that call returns.
 */
package app.schedule2

import app.agent.status.SessionClient
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import schedule.ScheduleRun

suspend fun retrySchedule(
    service: ScheduleExecutionService,
    client: SessionClient,
    request: ScheduleRun,
    handler: ScheduleHandler
): Any? = ScheduleExecutionService.retry(service, client, request, handler)
