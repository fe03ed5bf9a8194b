/*
 * Checks that the settings screen's update button is disabled while an install is in progress, and
 * enabled again once the state becomes either a completed install or a completed update. The
 * install result lives in Compose state, so assigning a new value recomposes the screen in place.
 */
package app.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import app.runtime.AntigravityControllerState
import app.runtime.ExecutionResult
import app.runtime.InstallComplete
import app.runtime.InstallingProgress
import app.runtime.UpdateCompleted
import com.dalvaro.andcode.ComponentActivityHost
import com.dalvaro.andcode.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 15: the Antigravity settings page is busy only while an install or update runs. */
@RunWith(RobolectricTestRunner::class)
class AntigravitySettingsScreenTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    /**
     * With order 1, this rule runs inside the host rule, so that rule's setup is done before the
     * compose rule starts its activity.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun updateIsOfferedAgainOnceAnInstallOrUpdateHasFinished() {
        val install = mutableStateOf<ExecutionResult>(InstallingProgress(0.5f, "Downloading"))
        compose.setContent {
            // Reading install.value inside the composition makes the screen recompose when the
            // test assigns a new value.
            AntigravitySettingsScreen(AntigravityControllerState(true, "1.6.0", install.value), {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
        }
        // The button is found by its string resource, so the test follows whatever text that
        // resource holds.
        val update = compose.activity.getString(R.string.agent_update)
        compose.onNodeWithText(update).assertIsNotEnabled()
        // Both finished kinds are checked in turn, each replacing the state directly.
        for (finished in listOf(InstallComplete("1.6.0"), UpdateCompleted("1.7.0"))) {
            install.value = finished
            compose.onNodeWithText(update).assertIsEnabled()
        }
    }
}
