/*
 * Posts session notifications for three kinds of callback: kind 0 forwards to the application's
 * notification controller, unlisted kinds forward to an owner that is itself the controller, and
 * kind 1 builds a stalled-session notification directly. Kinds 0 and 1 need owner to be the
 * application, and other kinds need it to be the controller, or the cast fails.
 */
package app.coroutines

import app.ui.stallMessage
import androidx.core.app.NotificationCompat
import app.diagnostics.StallDiagnosis
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import notifications.PushNotificationController

/** Four-argument notification callbacks, selected by [kind]. */
class NotificationAction(
    private val kind: Int,
    private val owner: Any,
) : (Any?, Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        // p1 and p2 are cast for every kind; p1 is null for an error of no session. p3 is only
        // read by kind 1.
        val id = p1 as String?
        val limit = p2 as String?
        when (kind) {
            0 -> {
                val before = p4 as String
                (owner as AndCodeApplication).notificationController().notifySessionEvent(id, limit, before)
            }
            1 -> {
                val diagnosis = p3 as StallDiagnosis
                val model = p4 as String
                val controller = (owner as AndCodeApplication).notificationController()
                // Nothing is built or posted when the controller reports it cannot notify.
                if (controller.canNotify()) {
                    val pending = controller.openChatIntent(
                        "stalled:$id".hashCode(),
                        mapOf(
                            "open_chat" to true,
                            "target_session_id" to id,
                            "runtime_id" to model,
                        ),
                    )
                    val body = stallMessage(diagnosis, controller.context)
                    // A null or blank p2 falls back to a resource title.
                    val title = limit?.takeIf { !it.isBlank() }
                        ?: controller.context.getString(R.string.notif_stalled_title_fallback)
                    val b = NotificationCompat.Builder(controller.context, "opencode_status")
                    b.setSmallIcon(R.drawable.ic_stat_andcode)
                    b.setContentTitle(controller.context.getString(R.string.notif_stalled_header))
                    b.setContentText(controller.context.getString(2131755815, title, body))
                    val style = NotificationCompat.BigTextStyle()
                    // The expanded view shows the title and the stall message on separate lines.
                    style.bigText("$title\n$body")
                    b.setStyle(style)
                    b.setContentIntent(pending)
                    // Dismiss the notification when tapped
                    b.setAutoCancel(true)
                    val notification = b.build()
                    // Posted under the stalled id for this session, the same id that AppInitAction
                    // kind 3 cancels when the session is cleared.
                    controller.post(PushNotificationController.notificationId(id, "stalled"), notification)
                }
            }
            else -> {
                val before = p4 as String
                (owner as PushNotificationController).notifySessionEvent(id, limit, before)
            }
        }
    }
}
