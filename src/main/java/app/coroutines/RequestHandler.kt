package app.coroutines

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest

/** Three-argument notification callbacks bound to the application, selected by [kind]. */
class RequestHandler(
    private val application: AndCodeApplication,
    private val kind: Int,
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val it = application
        when (kind) {
            0 -> it.notificationController().notifyQuestion(p1 as QuestionRequest, p2 as String?, p3 as String)
            1 -> it.notificationController().notifyPermissionRequest(p1 as PermissionRequest, p2 as String?, p3 as String)
            else -> {
                val t = p1 as String
                val e = p2 as String?
                val f = p3 as String
                // The completion notification is posted before the star prompt check.
                it.notificationController().notifySessionCompleted(t, e, f)
                // Re-offer a deferred star prompt once, unless it was already accepted
                val star = it.starPrompt()
                val preferences = star.prefs
                val deferred = preferences.prefs.getBoolean("github_star_prompt_deferred", false)
                val secondPromptShown = preferences.prefs.getBoolean("github_star_second_prompt_shown", false)
                // cachedStarred may return null. Only an explicit true suppresses the prompt.
                val accepted = preferences.cachedStarred()
                // Only the visibility flag is set here. The second-prompt-shown preference is left
                // unchanged by this code.
                if (deferred && !secondPromptShown && accepted != true) {
                    star.statusState.value = true
                }
            }
        }
    }
}
