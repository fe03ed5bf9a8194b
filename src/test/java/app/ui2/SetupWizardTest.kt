/*
 * Renders AuthSettingsContent directly in a ComponentActivity, with fixed states and recording
 * lambdas instead of a running setup. The states are fixed: the runtime is Installing at 0.3 with
 * "Downloading Alpine Linux", and Codex has an install failure, "npm failed". This way the install
 * step shows progress and failure without any real install. The install callback sorts its calls
 * by set size: single-agent sets go to retried, all others to installs. The test then clicks
 * through the setup's tagged steps and checks what each lambda recorded.
 */
package app.ui2

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.agent.status.AgentId
import app.agent.status.Installing
import app.runtime.AntigravityControllerState
import app.runtime.ClaudeCodeUiState
import app.runtime.CodexUiState
import app.runtime.NotificationSpec
import app.settings3.ProviderAuthCallbacks
import app.settings3.SettingsUiState
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: the on-device setup picks the agents, installs them and leads to their sign-in. */
@RunWith(RobolectricTestRunner::class)
class SetupWizardTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun chosenAgentsAreInstalledThenSignedIn() {
        // Each install call with more than one agent is recorded here, paired with its tools flag.
        val installs = mutableListOf<Pair<Set<AgentId>, Boolean>>()
        val retried = mutableListOf<Set<AgentId>>()
        // Set only by the last lambda argument, which the finish button calls.
        var completed = false
        compose.setContent {
            AuthSettingsContent(
                Installing(0.3f, "Downloading Alpine Linux", AgentId.OPEN_CODE), ClaudeCodeUiState(), AntigravityControllerState(), false, false,
                { agents, tools -> if (agents.size == 1) retried += agents else installs += agents to tools },
                {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
                CodexUiState(install = NotificationSpec.Failure("npm failed")), SettingsUiState(),
                ProviderAuthCallbacks({}, {}, {}, {}, {}, {}), {}, {}, {}, null,
                {}, {}, { _, _ -> }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { completed = true },
            )
        }
        // Start, add Codex, then install. The recorded set also holds OpenCode without a tap here,
        // and the tools flag is false.
        compose.onNodeWithTag("setup-start").performClick()
        compose.onNodeWithTag("setup-agent-codex").performScrollTo().performClick()
        compose.onNodeWithTag("setup-next").performClick()
        compose.onNodeWithTag("setup-install").performClick()
        assertEquals(listOf(setOf(AgentId.OPEN_CODE, AgentId.CODEX) to false), installs)

        // The install step follows the runtime's progress and each chosen agent.
        compose.onNodeWithText("Downloading Alpine Linux").assertExists()
        // The Codex failure text comes from CodexUiState's install notification.
        compose.onNodeWithText("npm failed").performScrollTo().assertExists()
        compose.onNodeWithTag("setup-next").performClick()

        // Codex failed to install: it can be installed again from its sign-in tab.
        compose.onNodeWithText("Codex").performClick()
        compose.onNodeWithText("Install again").performScrollTo().performClick()
        // Installing again sends only Codex, so the call lands in retried through the single-agent
        // branch.
        assertEquals(listOf(setOf(AgentId.CODEX)), retried)
        compose.onNodeWithTag("setup-finish").performScrollTo().performClick()
        // Finishing calls the completion lambda.
        assertEquals(true, completed)
    }
}
