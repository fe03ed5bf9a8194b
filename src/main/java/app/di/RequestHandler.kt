/*
 * Adapts NotificationCanceller to a three-argument function. Type 0 routes to cancelPermission,
 * type 1 routes to cancelSession, and every other value routes to cancelQuestion.
 */
package app.di

import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest
import app.permission.NotificationCanceller

/**
 * Forwards permission, session and question callbacks to [handler], selected by [type].
 */
internal class RequestHandler(
    private val handler: NotificationCanceller,
    private val type: Int,
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(
        left: Any?,
        middle: Any?,
        right: Any?,
    ): Unit {
        // The casts are unchecked, so an argument of the wrong runtime type throws
        // ClassCastException. In every branch, right must also be a non-null String.
        if (type == 0) {
            handler.cancelPermission(left as PermissionRequest, middle as String?, right as String)
            return
        }
        if (type == 1) {
            handler.cancelSession(left as String, middle as String?, right as String)
            return
        }

        handler.cancelQuestion(left as QuestionRequest, middle as String?, right as String)
    }
}
