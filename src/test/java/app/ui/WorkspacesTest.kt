package app.ui

import android.os.Looper
import app.runtime.ContextHolder
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 28: the projects of the workspace list, taken off the list or deleted with their files. */
@RunWith(RobolectricTestRunner::class)
class WorkspacesTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication
    private val workspace = File(app.runtimeDir, "workspace")
    private val viewModel = WorkspaceViewModel(
        app.connections(), app.providerStatusManager(), app.runtimeManager(), ContextHolder(app), app.agentConfig, workspace, "invalid",
    )

    init {
        // The device storage checks need a shared storage folder, which the test device lacks.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(File(app.cacheDir, "sdcard").apply { mkdirs() }.path)
    }

    private fun awaitState(condition: (WorkspaceUiState) -> Boolean): WorkspaceUiState {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(viewModel.uiState.value)) return viewModel.uiState.value
            Thread.sleep(10)
        }
        throw AssertionError("state not reached: ${viewModel.uiState.value}")
    }

    @Test
    fun removedProjectLeavesTheListAndDeletedFilesLeaveTheDisk() {
        // Files are deleted only on the runtime of this device.
        app.connections().select("local")
        File(workspace, "app/src").mkdirs()
        File(workspace, "site").mkdirs()
        viewModel.selectDirectory("/workspace/app")
        viewModel.selectDirectory("/workspace/site")
        awaitState { state -> state.workspaces.map { it.path } == listOf("/workspace/app", "/workspace/site") }

        viewModel.removeProject("/workspace/app")
        awaitState { state -> state.workspaces.map { it.path } == listOf("/workspace/site") }
        assertTrue(File(workspace, "app/src").isDirectory)

        // A project taken off the list comes back when its folder is picked again.
        viewModel.selectDirectory("/workspace/app")
        awaitState { state -> state.workspaces.map { it.path } == listOf("/workspace/site", "/workspace/app") }

        // A project deleted with its files leaves the list too.
        viewModel.deleteProjectFiles("/workspace/site")
        awaitState { it.folders.deleting.isEmpty() && !File(workspace, "site").exists() && it.workspaces.map { w -> w.path } == listOf("/workspace/app") }

        // Only a folder inside the workspace is deleted: the workspace itself and a folder of the
        // runtime's system leave the list and keep their files.
        val system = File(app.runtimeDir, "environment/rootfs/etc").apply { mkdirs() }
        viewModel.selectDirectory("/workspace")
        viewModel.selectDirectory("/etc")
        awaitState { state -> state.workspaces.map { it.path } == listOf("/workspace/app", "/workspace", "/etc") }
        viewModel.deleteProjectFiles("/workspace")
        viewModel.deleteProjectFiles("/etc")
        awaitState { state -> state.folders.deleting.isEmpty() && state.workspaces.map { it.path } == listOf("/workspace/app") }
        assertTrue(File(workspace, "app/src").isDirectory && system.isDirectory)
    }

    @Test
    fun deletingTheSelectedServerSelectsTheNextSavedOne() {
        val servers = listOf(ConnectionProfile("desk", "desk", "http://127.0.0.1:1/"), ConnectionProfile("lab", "lab", "http://127.0.0.1:2/"))
        app.agentConfig.prefs.edit().putString("connections", Json.encodeToString(ListSerializer(ConnectionProfile.serializer()), servers)).commit()
        val connections = app.connections()
        connections.profilesState.value = connections.loadProfiles()
        connections.select("desk")

        viewModel.deleteConnection("desk")

        assertEquals(listOf("lab"), app.agentConfig.connections().map { it.id })
        assertEquals("lab", connections.selectedFlow.value?.id)
        connections.select(null)
    }
}
