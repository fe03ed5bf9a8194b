package app.settings

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.compose.material3.Text
import com.dalvaro.andcode.AndCodeApplication
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 16: route "settings-agent-instructions" saves the text every agent on the device is given. */
@RunWith(RobolectricTestRunner::class)
class AgentInstructionsRouteTest {
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun instructionsAreSavedForTheAgentsAndTheRouteCloses() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        val store = app.settings()
        store.setAgentInstructions("Answer briefly.")
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "settings") {
                composable("settings") { Text("General settings") }
                composable("settings-agent-instructions") { AgentRoute({ store.settingsFlow.value }, store, nav, 3).invoke(this, it) }
            }
        }
        compose.runOnIdle { nav.navigate("settings-agent-instructions") }
        compose.onNode(hasSetTextAction()).assertExists().performTextReplacement("  Run the tests before committing.  ")
        compose.onNodeWithText("Save").performClick()

        compose.onNodeWithText("General settings").assertExists()
        assertEquals("Run the tests before committing.", store.settingsFlow.value.agentInstructions)
        // The runtime reads the same text when it writes the agents' context files.
        assertEquals("Run the tests before committing.", app.codexClient.agentInstructions())
    }
}
