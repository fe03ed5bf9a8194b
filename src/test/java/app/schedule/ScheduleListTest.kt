/*
 * Renders the schedule list from a real view model and the app's alarm scheduler, then works
 * through it the way a user would. It saves two schedules, switches one off and deletes it after
 * the confirmation dialog. Exact alarms start out forbidden, so the late-run notice shows.
 * Allowing them and resuming the activity should hide the notice, and by then the reschedule
 * callback should have run exactly once.
 */
package app.schedule

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import app.schedule2.ScheduleComposables
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import schedule.Schedule

/** Job 47's list ("schedules"): rows with their times, the switch, delete after a confirmation, the exact-alarm notice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class ScheduleListTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun rowsSwitchDeleteAndExactAlarmNotice() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        val vm = ScheduleViewModel(app)
        val scheduler = app.alarmScheduler
        // Forbidding exact alarms first makes the list show its late-run notice.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val nightly = Schedule(name = "Nightly", prompt = "run the tests", cron = "30 9 * * *")
        val weekly = Schedule(name = "Weekly", prompt = "sum up the week", cron = "0 8 * * 1")
        // Both are saved before setContent, so the first frame already lists them.
        listOf(nightly, weekly).forEach(vm::save)
        // Counts calls of the reschedule callback given to the list; the final check expects
        // exactly one.
        var reschedules = 0
        compose.setContent {
            val schedules by vm.schedules().collectAsState()
            val runs by vm.runs().collectAsState()
            ScheduleComposables.renderSchedule(
                schedules, runs, emptyList(), scheduler::nextFireAt, {}, {}, {}, {}, {}, vm::delete, vm::setEnabled,
                scheduler::exactAlarmsAllowed, { reschedules++; scheduler.rescheduleAll() },
            )
        }
        // Matches the Nightly row, so the switch and menu below are picked by their parent and not
        // by position.
        val row = hasText("Nightly")
        compose.onNodeWithText("Every day at", substring = true).assertExists()
        compose.onNodeWithText("Every Mon at", substring = true).assertExists()
        // Both texts sit on one node, so the next-run line belongs to the Nightly row.
        compose.onNode(hasText("Next run", substring = true) and hasText("Nightly")).assertExists()

        // Switched off, the row no longer tells of a next run.
        compose.onNode(isToggleable() and hasParent(row)).performClick()
        compose.waitForIdle()
        assertFalse(vm.store.getScheduleById(nightly.id)!!.enabled)
        // A disabled row shows this text instead.
        compose.onNode(hasText("Not run yet") and hasText("Nightly")).assertExists()

        // Delete asks first.
        compose.onNode(hasContentDescription("More actions") and hasParent(row)).performClick()
        // The first Delete is the menu item; the second one, after the dialog appears, confirms.
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Delete schedule?").assertExists()
        compose.onNodeWithText("Delete").performClick()
        compose.waitForIdle()
        assertNull(vm.store.getScheduleById(nightly.id))
        compose.onNodeWithText("Nightly").assertDoesNotExist()

        // Once exact alarms are allowed and the screen comes back, the notice goes and the alarms are set again.
        compose.onNodeWithText("Schedules may run late", substring = true).assertExists()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Dropping to CREATED and back to RESUMED makes the list check the permission again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        compose.onNodeWithText("Schedules may run late", substring = true).assertDoesNotExist()
        // Exactly one call by this point means the callback did not also run when the list was
        // first shown.
        assertEquals(1, reschedules)
    }
}
