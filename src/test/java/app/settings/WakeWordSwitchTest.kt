/*
 * Checks the wake-word switch by calling SettingsAction as a function with the wanted on/off
 * value. The action is built over a real SettingsViewModel and fresh stores. Each switch() call
 * builds a new action: its permission checks are fixed lambdas, its request callbacks only bump
 * counters, and its UI state marks the English model as installed or not installed. The first test
 * shows that each missing prerequisite leads to a request or a toast, with the setting left off
 * and no service started. The second checks the stored flag and the start and stop of
 * WakeWordService through Robolectric's shadow application.
 */
package app.settings

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.agent.status.ConnectionManager
import app.install.InstalledState
import app.install.Language
import app.install.NotInstalled
import app.install.VoskModelStore
import app.runtime.CustomProviderStore
import app.runtime.LocalConnection
import app.runtime.ProviderCredentials
import app.session4.CatalogStore
import app.session4.MessageSet
import app.session4.ProviderCatalogCache
import app.settings2.SettingsStore
import app.settings3.CustomProviderModels
import app.settings3.SettingsUiState
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import preferences.SettingsPreferences
import serialization.connection.AgentConfig

/** The wake-word switch of the voice page: what it asks for first, and turning listening on and off. */
@RunWith(RobolectricTestRunner::class)
class WakeWordSwitchTest {
    /**
     * Typed as Application so shadowOf gives the shadow that records started and stopped services
     * and can grant permissions.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = SettingsStore(SettingsPreferences.open(context))
    /**
     * A preferences file of its own keeps this config apart from the files other tests use.
     */
    private val config = AgentConfig(context.getSharedPreferences("wake-word-switch-test", Context.MODE_PRIVATE))
    /**
     * No extra connections are passed beyond the local one.
     */
    private val connections = ConnectionManager(config, LocalConnection(context), emptyList())
    // A cancelled scope: a requested model download never starts.
    private val idle = CoroutineScope(Job().apply { cancel() })
    /**
     * The catalog store and the Vosk model store share the cancelled scope, so no work they launch
     * runs during these tests.
     */
    private val viewModel = SettingsViewModel(
        CatalogStore(connections, idle, ProviderCatalogCache(config.prefs), MessageSet(context)), store, ProviderCredentials(config),
        CustomProviderStore(config), config, connections, VoskModelStore(context, idle, OkHttpClient()), "", "", CustomProviderModels(), "", "", "",
    )
    /**
     * Counts calls to the audio-permission request callback.
     */
    private var audioRequested = 0
    /**
     * Counts calls to the callback that opens overlay permission settings.
     */
    private var overlayOpened = 0

    /**
     * Arguments, in order: audio granted, request audio, overlay granted, context, open overlay
     * settings, view model, and UI state. The result is invoked with the switch's new value.
     */
    private fun switch(audio: Boolean, overlay: Boolean, model: Boolean) = SettingsAction(
        { audio }, { audioRequested++ }, { overlay }, context, { overlayOpened++ }, viewModel,
        mutableStateOf(SettingsUiState(voskModelStates = mapOf(Language.ENGLISH to if (model) InstalledState.INSTANCE else NotInstalled))),
    )

    @Test
    fun missingPermissionsOrModelKeepItOff() {
        // Missing audio permission asks for it once.
        switch(audio = false, overlay = true, model = true)(true)
        assertEquals(1, audioRequested)

        // With audio granted but no overlay permission, the overlay settings are opened and a
        // toast explains why; audioRequested stays at 1.
        switch(audio = true, overlay = false, model = true)(true)
        assertEquals(1, overlayOpened)
        assertEquals(context.getString(com.dalvaro.andcode.R.string.voice_settings_overlay_needed), ShadowToast.getTextOfLatestToast())

        // Both permissions granted but no installed model gives the downloading toast instead.
        switch(audio = true, overlay = true, model = false)(true)
        assertEquals(context.getString(com.dalvaro.andcode.R.string.voice_settings_model_downloading), ShadowToast.getTextOfLatestToast())
        // None of the three attempts turned the setting on.
        assertFalse(store.settingsFlow.value.wakeWordEnabled)
        // Null means no service intent was queued by any of the three calls.
        assertEquals(null, shadowOf(context).nextStartedService)
    }

    @Test
    fun turningOnStartsListeningAndOffStopsIt() {
        // Grants the real RECORD_AUDIO permission to the application context, in addition to the
        // audio lambda returning true.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Stores "en" as the model language, matching the one language present in the UI state
        // map.
        store.setWakeWordModelLanguage("en")
        switch(audio = true, overlay = true, model = true)(true)
        assertTrue(store.settingsFlow.value.wakeWordEnabled)
        // nextStartedService takes the queued intent off, so the check confirms the service that
        // was started.
        assertEquals(WakeWordService::class.java.name, shadowOf(context).nextStartedService.component?.className)

        // A fresh action with the same inputs, invoked with false, turns listening off.
        switch(audio = true, overlay = true, model = true)(false)
        assertFalse(store.settingsFlow.value.wakeWordEnabled)
        assertEquals(WakeWordService::class.java.name, shadowOf(context).nextStoppedService.component?.className)
    }
}
