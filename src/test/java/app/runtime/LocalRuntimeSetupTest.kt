package app.runtime

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 8 from the app's start: the on-device setup hands the install to the runtime service with the chosen agents. */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeSetupTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theSetupsInstallStartsTheRuntimeServiceWithTheChosenAgents() {
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Set up on this device").performClick()
        compose.onNodeWithTag("setup-start").performClick()
        compose.onNodeWithTag("setup-agent-codex").performScrollTo().performClick()
        compose.onNodeWithTag("setup-next").performClick()
        compose.onNodeWithTag("setup-install").performClick()

        val intent = shadowOf(compose.activity.application).nextStartedService
        assertEquals(LocalRuntimeService::class.java.name, intent.component!!.className)
        assertEquals(LocalRuntimeService.ACTION_INSTALL_AND_START, intent.action)
        assertEquals(setOf("opencode", "codex"), intent.getStringArrayExtra(LocalRuntimeService.EXTRA_AGENTS)!!.toSet())
        assertFalse(intent.hasExtra(LocalRuntimeService.EXTRA_FULL_DEVELOPMENT_TOOLS))
    }
}
