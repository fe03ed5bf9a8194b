/*
 * Watches the event stream of one session and ends collection by throwing ScheduleFailure when
 * that session goes idle or reports an error. Every matching event refreshes the shared handler's
 * last-event timestamp. Permission requests for the session are either approved once or raised as
 * notifications, and questions are notified when notify is set.
 */
package app.schedule2

import android.os.SystemClock
import app.agent.status.PermissionMode
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.sessionIdOrNull
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import schedule.Schedule
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector is handed to a flow, and emit forwards each value to handleSessionEvent.
 */
class SessionEventHandler(
    private val sessionId: String,
    private val state: ScheduleHandler,
    private val autoApprove: Boolean,
    private val service: ScheduleExecutionService,
    private val notify: Boolean,
    private val schedule: Schedule,
    private val client: SessionClient
) : FlowCollector<Any?> {
    suspend fun handleSessionEvent(event: OpenCodeEvent) {
        // SessionCreated events are matched by their parent ID, so a child session created under
        // this one counts as activity here.
        val eventSessionId = if (event is OpenCodeEvent.SessionCreated) event.session.parentId else event.sessionIdOrNull()
        if (eventSessionId == sessionId) {
            // Uses elapsedRealtime, which is monotonic, so the timestamp is not affected by
            // wall-clock changes.
            state.lastEventAt = SystemClock.elapsedRealtime()
        }
        if (event !is OpenCodeEvent.SessionIdle) {
            if (event is OpenCodeEvent.SessionError) {
                // An error with no session ID is treated as belonging to this session.
                if (event.sessionId == null || event.sessionId == sessionId) {
                    // Throwing ends the flow collection, and the error message and abort flag
                    // travel in the failure as its outcome.
                    throw ScheduleFailure(ScopeHolder(event.message, event.isAbort))
                }
                return
            }
            if (event !is OpenCodeEvent.PermissionAsked) {
                if (event is OpenCodeEvent.QuestionAsked && event.request.sessionId == sessionId && notify) {
                    service.app.notificationController().notifyQuestion(event.request, schedule.displayName(), client.id)
                    return
                }
                return
            }
            if (event.request.sessionId != sessionId) return
            if (this.autoApprove) {
                // If auto-approving fails, the request is notified when enabled
                runCatching {
                    // Grants this one request only (ONCE) rather than a standing permission.
                    client.replyPermission(event.request.sessionId, event.request.id, PermissionMode.ONCE, false)
                }.onFailure {
                    // Cancellation is rethrown so runCatching does not swallow coroutine
                    // cancellation.
                    if (it is CancellationException) throw it
                    if (notify) {
                        service.app.notificationController().notifyPermissionRequest(event.request, schedule.displayName(), client.id)
                    }
                }
            } else if (notify) {
                service.app.notificationController().notifyPermissionRequest(event.request, schedule.displayName(), client.id)
            }
        } else if (event.sessionId == sessionId) {
            // Idle for this session is the normal end, signalled by the same exception carrying
            // IdleOutcome.
            throw ScheduleFailure(IdleOutcome.INSTANCE)
        }
    }

    override suspend fun emit(value: Any?) {
        // Any value that is not an OpenCodeEvent fails this cast with ClassCastException.
        handleSessionEvent(value as OpenCodeEvent)
    }
}
