/*
 * Every stopCooldownMs, it refreshes each active session that has been tracked for at least
 * completionWindowMs and is outside its notify cooldown. Before each pass, tracking entries for
 * inactive sessions are dropped under notifyLock. A failed refresh clears that session's
 * notification records and logs an activity entry. Nothing runs unless refreshOnce is true.
 */
package app.session4

import app.agent.status.SessionClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import math.MathUtils

private class StaleSessionCleaner(
    private val owner: SessionTracker,
    private val session: SessionClient
) {
    suspend operator fun invoke(refreshOnce: Boolean) {
        if (refreshOnce) {
            // Polls until the coroutine is cancelled.
            while (true) {
                delay(owner.stopCooldownMs)
                val activeSessionIds = owner.state.value.activeSessionIds

                synchronized(owner.notifyLock) {
                    owner.notifiedSessions.retainAll(activeSessionIds)
                    owner.idleSince.keys.retainAll(activeSessionIds)
                    owner.notifiedAt.keys.retainAll(activeSessionIds)
                }

                activeSessionIds.forEach { sessionId ->

                    val now = owner.clock()
                    // First sight stamps the session, so one first seen at 1000 with a 5000 window
                    // is skipped until the clock reads 6000.
                    val idleSince =
                        synchronized(owner.notifyLock) { owner.idleSince.getOrPut(sessionId) { owner.clock() } }
                    if (now - idleSince < owner.completionWindowMs) return@forEach

                    val lastNotification = synchronized(owner.notifyLock) { owner.notifiedAt[sessionId] }
                    val elapsedSinceNotification = lastNotification
                        ?.let { owner.clock() - it }

                    if (elapsedSinceNotification != null && elapsedSinceNotification < owner.notifyCooldownMs) {
                        return@forEach
                    }

                    try {
                        owner.refreshSession(client = session, sessionId = sessionId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        synchronized(owner.notifyLock) {
                            owner.notifiedSessions.remove(sessionId)
                            owner.notifiedAt.remove(sessionId)
                        }
                        owner.addActivity(
                            title = owner.strings.refreshFailedTitle(),
                            detail = MathUtils.messageOrDefault(error, "Unknown error"),
                            sessionId = sessionId
                        )
                    }
                }
            }
        }
    }
}
