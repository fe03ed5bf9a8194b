/*
 * Renders SettingsContent with every value taken from a live SettingsStore's flow and each setter
 * passed as the matching callback. Taps in the UI therefore land in the store and recompose the
 * screen with the stored result. The voice, providers and legal navigation callbacks append a tag
 * to `opened`; the other navigation callbacks do nothing. The test toggles enter-to-send, picks a
 * theme and a send behavior through their pickers, taps two navigation rows, and checks the
 * version text.
 */
package app.settings3

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.settings2.SettingsStore
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.SettingsPreferences

/** Job 34: the general settings screen shows the stored settings and writes changes back. */
@RunWith(RobolectricTestRunner::class)
class GeneralSettingsTest {
    /**
     * Order 0 makes this rule wrap the compose rule below it, so it is set up first and torn down
     * last.
     */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The screen and the assertions share this store instance.
     */
    private val store = SettingsStore(SettingsPreferences.open(ApplicationProvider.getApplicationContext<Context>()))
    /**
     * Records navigation taps in the order they happen.
     */
    private val opened = mutableListOf<String>()

    @Test
    fun togglesAndPickersChangeTheStore() {
        compose.setContent {
            // Collecting the flow makes every setter call recompose the content with the stored
            // value.
            val settings by store.settingsFlow.collectAsState()
            // Role, terminal and version values are fixed inputs; the version string is asserted
            // verbatim at the end.
            SettingsContent(
                assistantRoleHeld = true, terminalEnabled = false, onOpenSystemSettings = {},
                analyticsEnabled = settings.analyticsEnabled, onAnalyticsChanged = store::setAnalyticsEnabled,
                localRuntimeIdleStopEnabled = settings.localRuntimeIdleStopEnabled, onLocalRuntimeIdleStopChanged = store::setLocalRuntimeIdleStopEnabled,
                appVersion = "1.2.31 (70)", onOpenDrawer = {}, onOpenAssistantSettings = {}, onOpenVoice = { opened += "voice" },
                onOpenProviders = { opened += "providers" }, onOpenAgents = {}, onOpenGitHub = {}, onOpenLocalRuntime = {}, onOpenGuestBrowser = {},
                guestBrowserAgentControlEnabled = settings.guestBrowserAgentControlEnabled, onGuestBrowserAgentControlChanged = store::setGuestBrowserAgentControl,
                onOpenRemoteConnection = {}, onOpenWorkspaces = {}, onToggleTerminal = {}, onShowAbout = {}, onOpenMcp = {}, onOpenServerInfo = {},
                onOpenLegal = { opened += "legal" }, agentId = settings.agentId, onAgentIdChanged = store::setSelectedAgent,
                language = settings.language, onLanguageChanged = store::setLanguage, codeFontSize = settings.codeFontSize,
                onCodeFontSizeChanged = store::setCodeFontSize, codeFontWeight = settings.codeFontWeight, onCodeFontWeightChanged = store::setCodeFontWeight,
                theme = settings.theme, onThemeChanged = store::setTheme, syntaxTheme = settings.syntaxTheme, onSyntaxThemeChanged = store::setSyntaxTheme,
                enterToSend = settings.enterToSend, onEnterToSendChanged = store::setEnterToSend, sendBehavior = settings.sendBehavior,
                onSendBehaviorChanged = store::setSendBehavior, continuousConversation = settings.continuousConversationEnabled,
                onContinuousConversationChanged = store::setContinuousConversation, onOpenAgentInstructions = {},
                autoArchiveStaleEnabled = settings.autoArchiveStaleEnabled, onAutoArchiveStaleChanged = store::setAutoArchiveStaleEnabled,
                autoArchiveStaleDays = settings.autoArchiveStaleDays, onAutoArchiveStaleDaysChanged = store::setAutoArchiveStaleDays,
                autoArchiveMaxSessionsEnabled = settings.autoArchiveMaxSessionsEnabled, onAutoArchiveMaxSessionsEnabledChanged = store::setAutoArchiveMaxSessionsEnabled,
                autoArchiveMaxSessions = settings.autoArchiveMaxSessions, onAutoArchiveMaxSessionsChanged = store::setAutoArchiveMaxSessions,
                wakeWordEnabled = settings.wakeWordEnabled,
            )
        }
        // The rows sit in a scrolling list, so each is scrolled into view before the tap. The
        // assertion expects true after one tap, so enterToSend starts off.
        compose.onNodeWithText("Enter sends the message").performScrollTo().performClick()
        compose.runOnIdle { assertTrue(store.settingsFlow.value.enterToSend) }

        compose.onNodeWithText("Theme").performScrollTo().performClick()
        // Choosing "Midnight" in the picker stores the lowercase id "midnight".
        compose.onNodeWithText("Midnight").performClick()
        compose.runOnIdle { assertEquals("midnight", store.settingsFlow.value.theme) }
        // After the pick, the row shows the stored id "midnight" as its summary.
        compose.onNodeWithText("midnight").assertExists()

        compose.onNodeWithText("While the agent is working").performScrollTo().performClick()
        // "Queue the message" is stored as sendBehavior "queue".
        compose.onNodeWithText("Queue the message").performClick()
        compose.runOnIdle { assertEquals("queue", store.settingsFlow.value.sendBehavior) }

        compose.onNodeWithText("AI providers").performScrollTo().performClick()
        compose.onNodeWithText("Legal and licences").performScrollTo().performClick()
        // Only the providers and legal rows were tapped, so `opened` holds exactly their tags, in
        // tap order.
        compose.runOnIdle { assertEquals(listOf("providers", "legal"), opened) }
        // The version is shown exactly as passed in.
        compose.onNodeWithText("1.2.31 (70)").performScrollTo().assertExists()
    }
}
