/*
 * Renders RuntimeManagementScreen over a RemoteConnectionViewModel built from lambdas and flows
 * rather than a real runtime. A MutableStateFlow holds the runtime status, which the test changes
 * to drive the view model, and the delete lambda only counts calls. One test checks that the
 * diagnostics are shown and that a delete stays in progress until the status flow reports
 * NotInstalled; the other checks that no delete confirmation opens while the runtime installs.
 */
package app.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.agent.status.Installing
import app.agent.status.NotInstalled
import app.agent.status.Ready
import app.agent.status.RuntimeStatus
import app.runtime.ChatOptions
import app.runtime.LocalRuntimeDiagnostics
import app.runtime.UpdateEvent
import com.dalvaro.andcode.ComponentActivityHost
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 9: the on-device runtime's screen shows its diagnostics and deletes it after confirmation. */
@RunWith(RobolectricTestRunner::class)
class RuntimeManagementScreenTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Starts Ready; tests may replace the value, and the view model sees it both as a flow and
     * through the diagnostics lambda, which reads status.value.
     */
    private val status = MutableStateFlow<RuntimeStatus>(Ready("1.2.3", 4096))
    private var deletes = 0

    /**
     * The diagnostics lambda returns fixed values whose agent list and log line the first test
     * looks for on screen, and the last lambda counts deletes; the other lambdas return fixed
     * booleans or do nothing.
     */
    private fun viewModel() = RemoteConnectionViewModel(
        RuntimeEnvironment.getApplication(),
        status,
        MutableSharedFlow<UpdateEvent>(),
        MutableStateFlow(ChatOptions),
        { LocalRuntimeDiagnostics(status.value, "1.2.3", "arm64-v8a", 4096, 3L shl 30, 5L shl 30, null, listOf("opencode", "claude-code"), "listening on 4096", 0L, 1, null, null) },
        { true },
        { false },
        {},
        {},
        { deletes++ },
        null,
    )

    @Test
    fun showsDiagnosticsAndDeletesAfterConfirmation() {
        val vm = viewModel()
        compose.setContent { RuntimeManagementScreen(vm, {}) }
        // Waits for loading to finish so the diagnostics are on screen.
        compose.waitUntil(5_000) { !vm.lastOperationStateFlow.value.isLoading }
        compose.onNodeWithText("claude-code").assertExists()
        compose.onNodeWithText("listening on 4096").assertExists()

        compose.onNodeWithTag("runtime-delete").performScrollTo().performClick()
        compose.onNodeWithText("Delete the on-device runtime?").assertExists()
        // The confirm step is called on the view model directly; it must call the delete lambda
        // once and mark the delete as running.
        vm.delete()
        assertEquals(1, deletes)
        assertTrue(vm.lastOperationStateFlow.value.isDeleting)

        // The delete ends when the runtime reports it is gone.
        status.value = NotInstalled
        compose.waitUntil(5_000) { vm.lastOperationStateFlow.value.deleteCompleted }
        assertFalse(vm.lastOperationStateFlow.value.isDeleting)
    }

    @Test
    fun noDeleteIsOfferedWhileTheRuntimeInstalls() {
        val vm = viewModel()
        // Set before the screen is composed so the view model sees Installing from the start.
        status.value = Installing(0.5f, "Downloading", null)
        compose.setContent { RuntimeManagementScreen(vm, {}) }
        compose.waitUntil(5_000) { vm.lastOperationStateFlow.value.runtimeStatus is Installing }
        // While installing, a delete request is ignored and no confirmation appears.
        vm.requestDelete()
        assertFalse(vm.lastOperationStateFlow.value.showDeleteConfirmation)
    }
}
