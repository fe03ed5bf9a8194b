/*
 * Starts a schedule by passing the service, session client, schedule, run, foreground flag and
 * handler unchanged to the execution service's static start, returning that call's result.
 */
package app.schedule2

import app.agent.status.SessionClient
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import schedule.Schedule
import schedule.ScheduleRun

suspend fun startSchedule(
    service: ScheduleExecutionService,
    client: SessionClient,
    request: Schedule,
    handler: ScheduleRun,
    foreground: Boolean,
    handler2: ScheduleHandler
): Any? = ScheduleExecutionService.start(service, client, request, handler, foreground, handler2)
