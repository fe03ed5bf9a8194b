package app.prefs

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import app.schedule.ScheduleStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 42: secrets go to encrypted preferences; where the key store cannot serve them, a stand-in keeps them for the run. */
@RunWith(RobolectricTestRunner::class)
class EncryptedPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun preferencesThatCannotBeEncryptedFallBackOncePerName() {
        // Robolectric has no Android key store, so all three opening attempts fail.
        val prefs = EncryptedPrefsProvider.openPreferences(context, "secrets_test")
        prefs.edit().putString("token", "abc").apply()
        assertSame(prefs, EncryptedPrefsProvider.openPreferences(context, "secrets_test"))
        assertEquals("abc", EncryptedPrefsProvider.openPreferences(context, "secrets_test").getString("token", null))
        // The failed attempts delete the half-made file, and the stand-in writes nothing to disk.
        assertFalse(File(context.applicationInfo.dataDir, "shared_prefs/secrets_test.xml").exists())
    }

    @Test
    fun schedulesKeptInPlainPreferencesStayThereWhileTheFallbackHoldsThem() {
        val plain = context.getSharedPreferences("andcode_schedules", Context.MODE_PRIVATE)
        plain.edit().putString("schedules", """[{"id":"s1","name":"Nightly","prompt":"build","cron":"0 2 * * *"}]""").commit()
        try {
            // Each start of the app opens the schedule store anew; the fallback of the one before is gone.
            repeat(2) {
                EncryptedPrefsProvider.cache.entries.remove("andcode_schedules_secure")
                assertEquals(listOf("Nightly"), ScheduleStore(context).scheduleFlow.value.map { it.name })
            }
            assertTrue(plain.contains("schedules"))
        } finally {
            EncryptedPrefsProvider.cache.entries.remove("andcode_schedules_secure")
        }
    }
}
