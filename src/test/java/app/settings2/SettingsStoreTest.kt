/*
 * Exercises SettingsStore against the real SettingsPreferences on the Robolectric application
 * context. Values are written through one store and read back through a freshly opened one to show
 * they were persisted. The model-list test also reads the recent list straight from the
 * preferences. The locale test calls AppLocale.applyLocale, which returns the very same context
 * when the stored language gives no localization.
 */
package app.settings2

import android.content.Context
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import app.locale.AppLocale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.SettingsPreferences

/** The settings store's clamping and list rules, and the language the app applies at start. */
@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = SettingsPreferences.open(context)
    private val store = SettingsStore(prefs)

    @Test
    fun valuesAreClampedAndSurviveARestart() {
        // Each value below lies outside its range. The reads show the bounds: rate capped at 2.0,
        // sensitivity floored at 0.0, stale days raised to at least 1, and max sessions capped at
        // 500.
        store.setTtsSpeechRate(3.0f)
        store.setWakeWordSensitivity(-1f)
        store.setAutoArchiveStaleDays(0)
        store.setAutoArchiveMaxSessions(1000)
        store.setCodexFastMode(false)
        // A second store over reopened preferences proves the clamped values were written, not
        // just held in memory.
        val reloaded = SettingsStore(SettingsPreferences.open(context)).settingsFlow.value
        assertEquals(2.0f, reloaded.ttsSpeechRate)
        assertEquals(0.0f, reloaded.wakeWordSensitivity)
        assertEquals(1, reloaded.autoArchiveStaleDays)
        assertEquals(500, reloaded.autoArchiveMaxSessions)
        assertEquals(false, reloaded.codexFastMode)
        // Null is stored apart from false, so codexFastMode has three states: on, off and unset.
        store.setCodexFastMode(null)
        assertNull(SettingsStore(SettingsPreferences.open(context)).settingsFlow.value.codexFastMode)
    }

    @Test
    fun modelListsKeepTheirRules() {
        // Recent keys are "provider/model", newest first, without duplicates, and capped at three.
        // a, b, c gives c, b, a; re-selecting b gives b, c, a; adding d gives d, b, c, a, cut to
        // d, b, c.
        store.setSelectedModel("a", "x")
        store.setSelectedModel("b", "y")
        store.setSelectedModel("c", "z")
        store.setSelectedModel("b", "y")
        store.setSelectedModel("d", "w")
        assertEquals(listOf("d/w", "b/y", "c/z"), store.settingsFlow.value.recentModels)
        assertEquals(listOf("d/w", "b/y", "c/z"), prefs.readRecentModels())

        // A toggle adds a missing favourite and removes one that is present.
        store.toggleFavoriteModel("a", "x")
        assertEquals(setOf("a/x"), store.settingsFlow.value.favoriteModelKeys)
        store.toggleFavoriteModel("a", "x")
        assertTrue(store.settingsFlow.value.favoriteModels.isEmpty())

        // Hides p/1 and p/2. syncToggles then toggles each key whose state differs from the wanted
        // list: for [p/2, q/3] it shows p/1 and hides q/3.
        store.toggleHiddenModel("p", "1")
        store.toggleHiddenModel("p", "2")
        SettingsRepository.syncToggles(store.settingsFlow.value.hiddenModels, listOf("p/2", "q/3"), store::toggleHiddenModel)
        assertEquals(setOf("p/2", "q/3"), store.settingsFlow.value.hiddenModels)
        // Against [q/3], only p/2 differs and is toggled back to shown.
        SettingsRepository.syncToggles(store.settingsFlow.value.hiddenModels, listOf("q/3"), store::toggleHiddenModel)
        assertEquals(setOf("q/3"), store.settingsFlow.value.hiddenModels)
    }

    @Test
    fun languageSettingLocalizesTheContext() {
        // With no language stored, the context is returned unchanged.
        assertSame(context, AppLocale.applyLocale(context))
        store.setLanguage("ja")
        val localized = AppLocale.applyLocale(context)
        assertEquals("ja", localized.resources.configuration.locales[0].language)
        // An unsupported code such as "xx" falls back to the unchanged context.
        store.setLanguage("xx")
        assertSame(context, AppLocale.applyLocale(context))
        // The localized context's configuration is exactly the Configuration class, not a
        // subclass.
        assertEquals(Configuration::class.java, localized.resources.configuration.javaClass)
    }
}
