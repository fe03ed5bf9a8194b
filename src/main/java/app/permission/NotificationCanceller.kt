package app.permission

import android.app.NotificationManager
import android.content.Context
import notifications.PushNotificationController

/**
 * Takes down the session monitor's notifications once what they asked for has been answered in
 * the app.
 */
class NotificationCanceller(context: Context) {
    val notifications = Notifications(context)

    val notifier: Notifications get() = notifications

    /** The question notification of [sessionId], after its question was answered or dismissed. */
    fun cancelQuestion(sessionId: String) {
        notifications.manager.cancel(PushNotificationController.notificationId(sessionId, "question"))
    }

    class Notifications(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
