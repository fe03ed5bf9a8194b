/*
 * Starts MainActivity against a local fake server and runs a schedule's whole life through the
 * real UI. The drawer leads to Schedules, and a new schedule is made through the editor. The saved
 * cron and runtime are checked, and the alarm is followed as the schedule is switched off. The
 * test then opens the schedule's page, goes back and deletes the schedule through its menu.
 */
package app.schedule

import android.app.AlarmManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.savedServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 47 from the app's start: drawer -> Schedules, a new schedule through the editor, then switched off and deleted. */
@RunWith(RobolectricTestRunner::class)
class SchedulesFromMainActivityTest {
    /**
     * A getter, so each use reads the application currently in place.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AndCodeApplication

    // As a real server lists its providers: its whole catalog, of which only the connected providers' models can answer.
    private val server = LocalServer().apply {
        // /api/info answers 404 while health and the provider list answer normally.
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        // Two providers in the catalog, but only p1 is in connected, so only p1/m1 should be
        // offered.
        on("GET", "/provider", 200, """{"all":[{"id":"echo","name":"Echo","models":{"echo":{"id":"echo","name":"Echo"}}},{"id":"p1","name":"Provider","models":{"m1":{"id":"m1","name":"Model One"}}}],"default":{"echo":"echo","p1":"m1"},"connected":["p1"]}""")
    }

    /**
     * Order 0 stores the server as p before the activity rule launches MainActivity.
     */
    @get:Rule(order = 0)
    val saved = app.savedServerRule("p", "test", server)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun createSwitchOffAndDeleteASchedule() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNodeWithText("Schedules").performClick()
        compose.onNodeWithContentDescription("New schedule").performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Morning review")
        compose.onNode(hasSetTextAction() and hasText("Prompt")).performTextInput("run the tests")
        // The model field suggests the connected providers' models.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("p1/m1").fetchSemanticsNodes().isNotEmpty() }
        // 03:15 is stored below as minute 15, hour 3, every day.
        compose.onNode(hasSetTextAction() and hasText("Time (HH:MM)")).performScrollTo().performTextInput("03:15")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitForIdle()

        // It goes to the selected server unless another runtime is picked.
        val saved = app.alarmScheduler.scheduleStore.scheduleFlow.value.single { it.name == "Morning review" }
        // runtimeId p is the server saved by the rule, since no other runtime was chosen.
        assertEquals(listOf("run the tests", "15 3 * * *", "p"), listOf(saved.prompt, saved.cron, saved.runtimeId))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // True while any pending alarm carries this schedule's id.
        fun armed() = alarms.scheduledAlarms.any { shadowOf(it.operation).savedIntent.getStringExtra("schedule_id") == saved.id }
        assertTrue(armed())

        val row = hasText("Morning review")
        // Switching off must both store enabled false and remove the alarm.
        compose.onNode(isToggleable() and hasParent(row)).performClick()
        compose.waitForIdle()
        assertFalse(app.alarmScheduler.scheduleStore.getScheduleById(saved.id)!!.enabled)
        assertFalse(armed())

        // The row opens the schedule's page with its prompt and runs.
        compose.onNode(row).performClick()
        compose.onNodeWithText("Runs").assertExists()
        compose.onNodeWithText("run the tests").assertExists()
        // Back returns to the list so the row's menu can be reached.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()

        compose.onNode(hasContentDescription("More actions") and hasParent(row)).performClick()
        compose.onNodeWithText("Delete").performClick()
        // The first click opens the confirmation; the second confirms it.
        compose.onNodeWithText("Delete").performClick()
        compose.waitForIdle()
        assertTrue(app.alarmScheduler.scheduleStore.scheduleFlow.value.none { it.id == saved.id })
        compose.onNodeWithText("Morning review").assertDoesNotExist()
    }
}
