/*
 * Renders SettingsScreenProviders with one Anthropic provider holding one model. The hidden set
 * comes from a live SettingsStore's flow, and store::toggleHiddenModel is the tap handler. Hidden
 * models are keyed as "provider/model"; one tap hides the model and a second tap shows it again.
 */
package app.settings3

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.settings2.SettingsStore
import com.dalvaro.andcode.ComponentActivityHost
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.SettingsPreferences
import settings.SettingsScreenProviders

/** Job 36: models can be hidden from the model picker, one provider at a time. */
@RunWith(RobolectricTestRunner::class)
class ModelVisibilityTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun tappingAModelHidesAndShowsIt() {
        // A fresh store over the application's settings preferences; the hidden set is expected
        // empty at the start.
        val store = SettingsStore(SettingsPreferences.open(ApplicationProvider.getApplicationContext<Context>()))
        val providers = listOf(
            OpenCodeProvider("anthropic", "Anthropic", mapOf("claude-sonnet-4" to OpenCodeModel("claude-sonnet-4", name = "Claude Sonnet 4"))),
        )
        compose.setContent {
            val settings by store.settingsFlow.collectAsState()
            // Hidden keys feed back from the store, so each toggle recomposes the list with the
            // new set.
            SettingsScreenProviders(providers, settings.hiddenModels, store::toggleHiddenModel) {}
        }
        // The model row is found by its display name.
        compose.onNodeWithText("Claude Sonnet 4").performClick()
        // The key joins provider id and model id with a slash.
        compose.runOnIdle { assertEquals(setOf("anthropic/claude-sonnet-4"), store.settingsFlow.value.hiddenModels) }
        // The second tap finds the row by the model id text.
        compose.onNodeWithText("claude-sonnet-4").performClick()
        compose.runOnIdle { assertEquals(emptySet<String>(), store.settingsFlow.value.hiddenModels) }
    }
}
