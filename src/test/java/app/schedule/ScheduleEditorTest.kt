/*
 * Drives the schedule detail form alone in a bare activity, with a lambda collecting every
 * schedule it saves. One test fills a blank form and checks the cron text, the one-time field and
 * the provider and model split. The other loads a stored monthly schedule, checks that its time is
 * shown again, then edits the day and checks that id and enabled state survive.
 */
package app.schedule

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import schedule.Schedule

/** Job 47's editor ("schedule-edit"): typed fields become a schedule's times; an incomplete form is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class ScheduleEditorTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so it is in place before the activity starts.
     */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Finds an editable field through its label text and scrolls to it, since the form can be
     * longer than the screen.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun newWeeklyScheduleAndAnIncompleteForm() {
        val saved = mutableListOf<Schedule>()
        // null opens an empty form; each save lands in saved, so an empty list means the save was
        // refused.
        compose.setContent { ScheduleScreens.detailScreen(null, emptyList(), emptyList(), { saved += it }, {}) }
        click("Save")
        compose.onNodeWithText("Enter a prompt and a complete, valid time.").performScrollTo()
        assertTrue(saved.isEmpty())

        field("Prompt").performTextInput("run the tests")
        field("Model (provider/model, optional)").performTextInput("anthropic/sonnet")
        click("Weekly")
        // Weekly with 07:05 gives minute 5 and hour 7.
        field("Time (HH:MM)").performTextInput("07:05")
        click("Save")
        val weekly = saved.single()
        // Minute first, weekday last, Monday is 1.
        assertEquals("5 7 * * 1", weekly.cron)
        assertNull(weekly.oneTimeAt)
        // The model text is split at the slash: the part before it becomes providerId, the part
        // after it modelId.
        assertEquals(listOf("anthropic", "sonnet"), listOf(weekly.providerId, weekly.modelId))
    }

    @Test
    fun editingKeepsTheScheduleAndReadsItsTimeBack() {
        // Cron 30 9 15 means 09:30 on the 15th of each month.
        val stored = Schedule(name = "Nightly", prompt = "run the tests", cron = "30 9 15 * *", enabled = false)
        val saved = mutableListOf<Schedule>()
        compose.setContent { ScheduleScreens.detailScreen(stored, emptyList(), emptyList(), { saved += it }, {}) }
        // The time is read back zero-padded as 09:30.
        field("09:30").assertExists()
        // 32 is outside 1–31, so Save must store nothing.
        field("Day of the month (1–31)").performTextReplacement("32")
        click("Save")
        assertTrue(saved.isEmpty())
        field("Day of the month (1–31)").performTextReplacement("1")
        click("Save")
        val edited = saved.single()
        // Same id, day changed from 15 to 1, enabled still false.
        assertEquals(listOf(stored.id, "30 9 1 * *", "false"), listOf(edited.id, edited.cron, edited.enabled.toString()))
    }
}
