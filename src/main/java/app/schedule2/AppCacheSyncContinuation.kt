/*
 * Suspends until the application's runtime manager emits a status that the predicate cast from
 * InstanceCheckLambda(2, null) accepts, and returns that first matching status.
 */
package app.schedule2

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import app.runtime.LocalRuntimeManager
import app.agent.status.RuntimeStatus
import kotlinx.coroutines.flow.first

suspend fun syncAppCache(service: ScheduleExecutionService): Any? {
    val app: AndCodeApplication = service.app
    val manager: LocalRuntimeManager = app.runtimeManager()
    @Suppress("UNCHECKED_CAST")
    return manager.status.first(InstanceCheckLambda(2, null) as suspend (RuntimeStatus) -> Boolean)
}
