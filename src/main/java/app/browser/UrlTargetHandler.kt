package app.browser

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.assistant.actions.RouteUrlCodec
import app.webview.UrlTarget

/**
 * Takes a URL that came up for the current chat (a dev server the runtime started, a link) and makes
 * it the selected target, which the chat's link menu lists first. With [open] it also opens the guest
 * browser on it. [kind] is the caller's tag for this handler and does not change what it does.
 */
class UrlTargetHandler(
    private val navController: NavController,
    private val browserState: MutableState<BrowserState>,
    private val selectedUrlTarget: MutableState<UrlTarget?>,
    kind: Int,
    private val open: Boolean,
) : (String) -> Unit {
    override fun invoke(url: String) {
        selectedUrlTarget.value = UrlTarget(url)
        if (open) {
            browserState.value = BrowserLoading(url)
            navController.navigate(RouteUrlCodec.urlRoute(url))
        }
    }
}
