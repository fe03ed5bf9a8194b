/*
 * Walks the app from its main screen through the drawer and Settings to the agent instructions
 * page, replaces the instruction text and saves it. It then checks that the text was stored both
 * in the settings store and in the agent client. The onboarded rule is ordered before the compose
 * rule, so it takes effect before the compose rule launches MainActivity.
 */
package app.settings

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.onboardedRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 16 from the start: drawer, Settings, Agent instructions; the saved text is the one every agent on the device is given. */
@RunWith(RobolectricTestRunner::class)
class AgentInstructionsRouteTest {
    /**
     * A getter, so each read fetches the application from Robolectric at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AndCodeApplication

    @get:Rule(order = 0)
    val onboarded = onboardedRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun instructionsAreSavedForTheAgentsAndThePageCloses() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.onNode(hasText("Agent instructions") and hasClickAction()).performScrollTo().performClick()
        // The field is found by a substring of its current text. The new value carries two spaces
        // on each side, which the stored value is expected to lack.
        compose.onNode(hasSetTextAction() and hasText("run the tests before committing", substring = true)).performTextReplacement("  Run the tests before committing.  ")
        compose.onNodeWithText("Save").performClick()
        compose.waitForIdle()

        // The clickable Agent instructions row being present again shows that saving returned to
        // the settings list.
        compose.onNode(hasText("Agent instructions") and hasClickAction()).assertExists()
        // Stored trimmed: "  Run the tests before committing.  " becomes the text without its
        // outer spaces.
        assertEquals("Run the tests before committing.", app.settingsStore().settingsFlow.value.agentInstructions)
        // The runtime writes the same text into the agents' context files when it starts.
        assertEquals("Run the tests before committing.", app.codexClient.agentInstructions())
    }
}
