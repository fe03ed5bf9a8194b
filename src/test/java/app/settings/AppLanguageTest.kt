package app.settings

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/**
 * Job 34: the app language of the general settings. MainActivity starts in the stored language;
 * back on "system" it starts in the device's language again, its default locale included (the
 * speech recognizer and the device voice take that locale).
 */
@RunWith(RobolectricTestRunner::class)
class AppLanguageTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    @Test
    fun systemLanguageGivesBackTheDeviceLocale() {
        val device = Locale.getDefault()
        try {
            app.settingsStore().setLanguage("ja")
            Robolectric.buildActivity(MainActivity::class.java).create().destroy()
            assertEquals("ja", Locale.getDefault().language)

            app.settingsStore().setLanguage("system")
            Robolectric.buildActivity(MainActivity::class.java).create().destroy()
            assertEquals(device, Locale.getDefault())
        } finally {
            Locale.setDefault(device)
        }
    }
}
