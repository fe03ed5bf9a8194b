package com.dalvaro.andcode

import activity.HostActivity
import andcode.support.AndCodeUtils
import andcode.support.StringUtils
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.UiState
import app.coroutines.ScreenContent
import app.dispatch.ComposeHostView
import app.locale.AppLocale
import app.navigation.ChatDeepLink
import app.webview.ViewTreeRegistry
import composable.ComposableLambda
import layout.LayoutDefaults
import state.ComposerUtils
import state.EmptyMarker

class MainActivity : HostActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The locale is applied to the base context before super, so every resource lookup in this
        // activity uses it.
        super.attachBaseContext(AppLocale.applyLocale(newBase))
    }

    val sessionState = ComposerUtils.newState<ChatDeepLink?>(null, EmptyMarker.policy)
    private var sessionCounter = 0L
    val showOnboarding = ComposerUtils.newState(false, EmptyMarker.policy)
    val networkAvailable = ComposerUtils.newState(false, EmptyMarker.policy)

    private fun getAppInstance(): AndCodeApplication = application as AndCodeApplication

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val targetSessionId = intent.getStringExtra("target_session_id")
            ?.takeIf { !StringUtils.isBlank(it) }
        if (targetSessionId != null) {
            // The counter makes each deep link a distinct value, so reopening the same session id
            // still produces a new state.
            sessionCounter++
            val runtimeId = intent.getStringExtra("runtime_id")
            sessionState.value = ChatDeepLink(
                sessionCounter,
                targetSessionId,
                runtimeId,
            )
            // Removing the extras keeps a later pass over this same intent, such as after
            // recreation, from opening the session again.
            intent.removeExtra("target_session_id")
            intent.removeExtra("runtime_id")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleIntent(intent)

        networkAvailable.value = AndCodeUtils.isAssistantDefault(this)

        val prefs = getAppInstance().gitHubStarRepository().prefs
        val isFirstLaunch = !prefs.settings.getBoolean("onboarding_completed", false)
        val alreadyPrompted = prefs.settings.getBoolean("github_star_prompt_shown", false)

        // Onboarding shows only when it is not completed and the star prompt was never shown.
        showOnboarding.value = isFirstLaunch && !alreadyPrompted

        getAppInstance().gitHubStarRepository().refresh(false)

        val content = ComposableLambda(1016773581, ScreenContent(0, this), true)
        // Reuse an existing Compose host view if one is installed, otherwise install a new one
        // wired to this activity's owners.
        val existing = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            .getChildAt(0) as? ComposeHostView
        if (existing != null) {
            existing.setParentCompositionContext(null)
            existing.setContent(content)
        } else {
            val hostView = ComposeHostView(this)
            hostView.setParentCompositionContext(null)
            hostView.setContent(content)
            val decorView = window.decorView
            // Owners are set only when missing, so any already attached to the decor view are
            // kept.
            if (UiState.getLifecycleOwner(decorView) == null) {
                UiState.setLifecycleOwner(decorView, this)
            }
            if (UiState.getViewModelStoreOwner(decorView) == null) {
                UiState.setViewModelStoreOwner(decorView, this)
            }
            if (ViewTreeRegistry.getSavedStateRegistryOwner(decorView) == null) {
                ViewTreeRegistry.setSavedStateRegistryOwner(decorView, this)
            }
            setContentView(hostView, LayoutDefaults.layoutParams)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume because the value can change while the activity is in the
        // background.
        networkAvailable.value = AndCodeUtils.isAssistantDefault(this)

        val repository = getAppInstance().gitHubStarRepository()
        val hasToken = repository.prefs.currentToken().let { !it.isNullOrBlank() }
        // Without a token, a pending refresh flag is cleared, so refresh receives true only when a
        // token exists.
        if (repository.refreshing.get() && !hasToken) {
            repository.refreshing.set(false)
        }
        repository.refresh(repository.refreshing.get() && hasToken)
    }
}
