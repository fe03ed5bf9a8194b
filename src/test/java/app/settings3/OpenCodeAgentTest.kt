/*
 * Tests the OpenCode agent screen through OpenCodeAgentRoute with the application's real runtime
 * manager, and ReposViewModel built from plain lambdas and flows. The route test sets the
 * manager's state and emits a rollback event, waits for the screen to show both, then presses
 * Start. The view-model tests count update checks in the `checks` list. They also pass failing
 * update and rollback lambdas to see how errors reach the state. The await helper idles the main
 * looper while polling, because the view model works asynchronously.
 */
package app.settings3

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.agent.status.Installing
import app.agent.status.NotInstalled
import app.agent.status.Ready
import app.agent.status.RuntimeStatus
import app.agent.status.Stopped
import app.agent.status.Updating
import app.agent.status.UnsupportedAbi
import app.runtime.RolledBack
import app.runtime.UpdateCheckState
import app.runtime.UpdateEvent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.ComponentActivityHost
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/** Job 12: the OpenCode agent settings follow the on-device runtime and run its operations. */
@RunWith(RobolectricTestRunner::class)
class OpenCodeAgentTest {
    /**
     * Order 0 makes this rule wrap the compose rule below it, so it is set up first and torn down
     * last.
     */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Polls the condition for at most 10 seconds, idling the main looper and sleeping briefly
     * between rounds; check throws on timeout.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun screenFollowsTheRuntimeAndStartsIt() {
        // The application's shared runtime manager; its state flow is writable from the test.
        val manager = (RuntimeEnvironment.getApplication() as AndCodeApplication).runtimeManager()
        // Sets a busy Updating state before the route is composed, so the first frame shows it.
        manager.state.value = Updating("1.2.0", "1.3.0", 0.5f, "Downloading")
        compose.setContent { OpenCodeAgentRoute({}, {}, {}, {}) }
        compose.onNodeWithText("Status: Updating").assertExists()

        // The rollback event is emitted before the state moves to Stopped; the screen must show
        // both.
        manager.emit(RolledBack("1.3.0", "1.2.0"))
        manager.state.value = Stopped("1.2.0", 4096)
        // Waits until the Start button exists, which shows the Stopped state has reached the
        // screen.
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Start")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Status: Stopped").assertExists()
        compose.onNodeWithText("Rolled back from 1.3.0 to 1.2.0.").assertExists()

        // Nothing is installed here, so starting reports the runtime as not installed (or its ABI as unsupported).
        compose.onNodeWithText("Start").performClick()
        // Waits until the status leaves Stopped after the Start press.
        compose.waitUntil(10_000) { manager.status.value !is Stopped }
        val settled = manager.status.value
        assertTrue(settled == NotInstalled || settled is UnsupportedAbi)
        // The status line uses the settled status's label resource.
        compose.onNodeWithText("Status: " + compose.activity.getString(settled.labelRes)).assertExists()
    }

    /**
     * Builds the view model from fixed inputs: the check lambda appends checks.size, so entries
     * run 0, 1, … and it returns a null UpdateCheckState. The rollback version is "1.1.0" and free
     * bytes are 2048. Update and rollback can be swapped per test. The last lambda turns a
     * resource id into "fallback <id>".
     */
    private fun viewModel(
        status: MutableStateFlow<RuntimeStatus>,
        checks: MutableList<Int>,
        update: suspend () -> Any? = { Result.success("1.3.0") },
        rollback: suspend () -> Any? = { true },
    ) = ReposViewModel(
        status, MutableStateFlow<UpdateEvent?>(null), { checks += checks.size; null as UpdateCheckState? }, { "1.1.0" }, { 2048L },
        { Unit }, { Unit }, { Unit }, update, rollback, { "fallback $it" },
    )

    @Test
    fun busyRuntimeThatSettlesIsCheckedAgain() {
        // Starts busy: Installing at 0.1 progress.
        val status = MutableStateFlow<RuntimeStatus>(Installing(0.1f, "Extracting", null))
        val checks = mutableListOf<Int>()
        val viewModel = viewModel(status, checks)
        // One check runs when the view model is created, and checking must be finished.
        await("first check") { checks.size == 1 && !viewModel.state.value.isCheckingUpdate }
        assertEquals("1.1.0", viewModel.state.value.rollbackVersion)
        assertEquals(2048L, viewModel.state.value.freeBytes)

        // Going from busy to Ready triggers a second check.
        status.value = Ready("1.2.0", 4096)
        await("check after install") { checks.size == 2 && !viewModel.state.value.isCheckingUpdate }
        assertEquals(Ready("1.2.0", 4096), viewModel.state.value.status)

        // A settled runtime that changes again is not checked once more.
        status.value = Stopped("1.2.0", 4096)
        await("stopped status") { viewModel.state.value.status is Stopped }
        // The count stays at 2 after the change to Stopped.
        assertEquals(2, checks.size)
    }

    @Test
    fun failedOperationsBecomeTheScreensErrors() {
        val checks = mutableListOf<Int>()
        // The update fails through Result.failure; the rollback throws with a blank message.
        val viewModel = viewModel(
            MutableStateFlow(Stopped("1.2.0", 4096)), checks,
            update = { Result.failure<String>(IOException("checksum mismatch")) },
            rollback = { throw IllegalStateException(" ") },
        )
        // An update runs only after a request followed by a confirm.
        viewModel.requestUpdate()
        viewModel.confirmUpdate()
        await("update error") { viewModel.state.value.updateError != null }
        // The failure's message becomes updateError, and the confirmation dialog is closed.
        assertEquals("checksum mismatch", viewModel.state.value.updateError)
        assertFalse(viewModel.state.value.showUpdateConfirmation)

        viewModel.requestRollback()
        viewModel.confirmRollback()
        await("rollback error") { viewModel.state.value.error != null }
        // The blank exception message is replaced by the fallback text for the rollback-failed
        // resource id, formatted as "fallback <id>".
        assertEquals("fallback ${com.dalvaro.andcode.R.string.opencode_agent_rollback_failed}", viewModel.state.value.error)

        // clearError resets both the general error and the update error.
        viewModel.clearError()
        assertEquals(null, viewModel.state.value.error)
        assertEquals(null, viewModel.state.value.updateError)
    }
}
