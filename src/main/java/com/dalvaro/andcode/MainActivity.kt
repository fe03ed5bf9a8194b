/*
 * Hosts the app's Compose screen and turns launch intents and stored flags into observable state
 * that the content reads. Every intent, whether at creation or a new intent, goes through
 * handleIntent, which may open the assistant overlay and publish a chat deep link. onCreate then
 * reads the star-prompt flags, starts a repository refresh and installs the Compose content.
 * onResume rechecks the assistant role and decides whether the next refresh is a pending star
 * check. The prompt callbacks write their flags to the repository's preferences, and the
 * confirming ones mark the check pending before opening the page.
 */
package com.dalvaro.andcode

import activity.HostActivity
import andcode.support.AndCodeUtils
import andcode.support.StringUtils
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.coroutines.ScreenContent
import app.dispatch.AdbBridge
import app.settings3.Comparisons
import androidx.compose.ui.platform.ComposeView as ComposeHostView
import app.locale.AppLocale
import app.navigation.ChatDeepLink
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy

class MainActivity : HostActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The context returned by AppLocale is what the framework attaches, so the activity
        // resolves resources through it from the start.
        super.attachBaseContext(AppLocale.applyLocale(newBase))
    }

    /**
     * Each new link carries a fresh counter value, so two links to the same session still differ
     * and the change is observed.
     */
    val sessionState = mutableStateOf<ChatDeepLink?>(null, structuralEqualityPolicy())
    /**
     * Grows by one per deep link and restarts at 0 for each activity instance, since it is not
     * saved across recreation.
     */
    private var sessionCounter = 0L
    var showUsagePrompt by mutableStateOf(false, structuralEqualityPolicy())
    val assistantRoleHeld = mutableStateOf(false, structuralEqualityPolicy())

    private fun getAppInstance(): AndCodeApplication = application as AndCodeApplication

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        // No return follows, so one intent can both show the assistant and carry a deep link.
        if (intent.action == "com.dalvaro.andcode.action.SHOW_ASSISTANT") {
            assistantState.value = intent.getStringExtra("assistant_session_id")
            isAssistantVisible = true
        }
        // A blank id counts as absent, so an extra of " " opens no link.
        val targetSessionId = intent.getStringExtra("target_session_id")
            ?.takeIf { !StringUtils.isBlank(it) }
        if (targetSessionId != null) {
            sessionCounter++
            val runtimeId = intent.getStringExtra("runtime_id")
            sessionState.value = ChatDeepLink(
                sessionCounter,
                targetSessionId,
                runtimeId,
            )
            // Removing the extras means that handling this same Intent object again, as onCreate
            // does with the activity's intent, publishes no second link.
            intent.removeExtra("target_session_id")
            intent.removeExtra("runtime_id")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleIntent(intent)

        // Read here and again in onResume, so a role change made while the activity was away shows
        // on return.
        assistantRoleHeld.value = AndCodeUtils.isAssistantDefault(this)

        val prefs = getAppInstance().gitHubStarRepository().prefs
        // Missing keys read as false, so a fresh install counts as a first launch that was never
        // prompted.
        val isFirstLaunch = !prefs.prefs.getBoolean("onboarding_completed", false)
        val alreadyPrompted = prefs.prefs.getBoolean("github_star_prompt_shown", false)

        // The usage prompt shows only while onboarding is not completed and it was never shown.
        showUsagePrompt = isFirstLaunch && !alreadyPrompted

        getAppInstance().gitHubStarRepository().refresh(false)

        val content = composableLambdaInstance(1016773581, true, ScreenContent(0, this))
        // Reuse an existing Compose host view if one is installed, otherwise install a new one
        // wired to this activity's owners.
        val existing = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            ?.getChildAt(0) as? ComposeHostView
        // An existing host only gets new content; the owners below are set just for a fresh view.
        if (existing != null) {
            existing.setParentCompositionContext(null)
            existing.setContent(content as @Composable () -> Unit)
        } else {
            val hostView = ComposeHostView(this)
            hostView.setParentCompositionContext(null)
            hostView.setContent(content as @Composable () -> Unit)
            val decorView = window.decorView
            // Each owner is set only when the decor view lacks one, and before setContentView
            // attaches the host, because the Compose view looks them up in the view tree.
            if (decorView.findViewTreeLifecycleOwner() == null) {
                decorView.setViewTreeLifecycleOwner(this)
            }
            if (decorView.findViewTreeViewModelStoreOwner() == null) {
                decorView.setViewTreeViewModelStoreOwner(this)
            }
            if (decorView.findViewTreeSavedStateRegistryOwner() == null) {
                decorView.setViewTreeSavedStateRegistryOwner(this)
            }
            setContentView(hostView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        assistantRoleHeld.value = AndCodeUtils.isAssistantDefault(this)

        val repository = getAppInstance().gitHubStarRepository()
        val hasToken = repository.prefs.gitHubToken().let { !it.isNullOrBlank() }
        // A pending check without a token is dropped. With refreshing true and a blank token, the
        // flag is cleared and refresh(false) is called; with refreshing true and a token,
        // refresh(true) is called; with refreshing false, refresh(false) is called.
        if (repository.refreshing.get() && !hasToken) {
            repository.refreshing.set(false)
        }
        repository.refresh(repository.refreshing.get() && hasToken)
    }
    /** The star prompts as the content shows them. */
    val appViewModel by lazy { AppViewModel(getAppInstance().gitHubStarRepository()) }

    /** The in-app assistant overlay, opened by a SHOW_ASSISTANT intent; [assistantState] holds its session id. */
    var isAssistantVisible by mutableStateOf(false, structuralEqualityPolicy())
    val assistantState = mutableStateOf<String?>(null, structuralEqualityPolicy())

    fun hideAssistant() {
        // Both fields are reset together, so no stale session id remains while the overlay is
        // hidden.
        isAssistantVisible = false
        assistantState.value = null
    }

    /** Starts the system assistant when this app holds the role, otherwise opens the settings to choose it. */
    fun openAssistantSettings() {
        AdbBridge(0, this, MainActivity::class.java, "openAssistantSettings", "openAssistantSettings()V", 0, 13).invoke()
    }

    /** "Star": the prompt is not offered again and the repository page opens. */
    fun onUsagePromptConfirmed() {
        showUsagePrompt = false
        // Once the shown flag is stored, the check in onCreate no longer offers this prompt on
        // later launches.
        getAppInstance().gitHubStarRepository().prefs.prefs.edit().putBoolean("github_star_prompt_shown", true).apply()
        openStarPage()
    }

    /** "Later": the prompt is offered once more after a session completes. */
    fun onUsagePromptDismissed() {
        showUsagePrompt = false
        // The deferral flag is stored alongside the shown flag; the shown flag alone already stops
        // onCreate from offering the first prompt.
        getAppInstance().gitHubStarRepository().prefs.prefs.edit()
            .putBoolean("github_star_prompt_shown", true)
            .putBoolean("github_star_prompt_deferred", true)
            .apply()
    }

    fun onSecondPromptShown() {
        // Only records that the second prompt appeared; no state in this class changes.
        getAppInstance().gitHubStarRepository().prefs.prefs.edit().putBoolean("github_star_second_prompt_shown", true).apply()
    }

    fun onSecondPromptConfirmed() {
        // This may be the first access to appViewModel, which creates it here.
        appViewModel.promptManager.dismissSecondPrompt()
        openStarPage()
    }

    /** Marks the star check as pending, so the next refresh confirming a star thanks once, then opens the repository page. */
    private fun openStarPage() {
        // With this flag set, the next onResume passes true to refresh when a token is stored.
        getAppInstance().gitHubStarRepository.refreshing.set(true)
        Comparisons.openUrl(this, "https://github.com/example-user/and-code")
    }
}
