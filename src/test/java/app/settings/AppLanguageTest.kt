package app.settings

import com.dalvaro.andcode.AndCodeApplication
import app.locale.AppLocale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/**
 * Job 34: the app language of the general settings, as MainActivity's base context takes it: the
 * stored language, and back on "system" the device's language again, its default locale included
 * (the speech recognizer and the device voice take that locale). A MainActivity built outside a
 * compose rule left the later compose tests of the suite never idle.
 */
@RunWith(RobolectricTestRunner::class)
class AppLanguageTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    @Test
    fun systemLanguageGivesBackTheDeviceLocale() {
        val device = Locale.getDefault()
        try {
            app.settingsStore().setLanguage("ja")
            AppLocale.applyLocale(app)
            assertEquals("ja", Locale.getDefault().language)

            app.settingsStore().setLanguage("system")
            AppLocale.applyLocale(app)
            assertEquals(device, Locale.getDefault())
        } finally {
            Locale.setDefault(device)
        }
    }
}
