/*
 * Navigates from the main screen through the drawer to Settings, then to the agents list, one
 * agent's settings page and its model visibility page, checking text that each page shows. Rows of
 * the closed drawer share labels with settings rows, so matches are filtered down to nodes whose
 * left edge lies on screen. The status check reads the runtime manager's live status, so it passes
 * whatever state the runtime reports.
 */
package app.settings

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.onboardedRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 11, 12 and 36 from the start: drawer, settings, agents, the OpenCode agent's settings, its model visibility. */
@RunWith(RobolectricTestRunner::class)
class SettingsFromDrawerTest {
    @get:Rule(order = 0)
    val onboarded = onboardedRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun drawerLeadsToTheOpenCodeAgentSettings() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.onNode(hasText("Agents") and hasClickAction()).performScrollTo().performClick()
        // The closed drawer keeps its own "OpenCode" runtime row off screen.
        val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }
        compose.onAllNodes(hasText("OpenCode") and hasClickAction()).filterToOne(onScreen).performClick()
        val manager = (RuntimeEnvironment.getApplication() as AndCodeApplication).runtimeManager()
        // Waits up to 20 seconds for the status line. The expected label is read from the manager
        // on every poll, since the status can change while waiting.
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasText("Status: " + compose.activity.getString(manager.status.value.labelRes))).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Free space:", substring = true).assertExists()

        // Job 36 is reached from there.
        compose.onAllNodes(hasText("Model visibility") and hasClickAction()).filterToOne(onScreen).performScrollTo().performClick()
        // With no connected provider listing models, the model visibility page shows its empty
        // message.
        compose.onNodeWithText("No connected provider lists models yet.").assertExists()
    }
}
