package app.navigation

import app.agent.status.ProviderLocation
import app.session.ProfileSession
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.storage.DeviceStorage
import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The folder on this device the shell creates for the chat of a runtime on the device: a project on the device's
 * storage (/sdcard, /storage) is that folder itself, not a copy of its path under the runtime's workspace.
 */
@RunWith(RobolectricTestRunner::class)
class RuntimeDirectoryTest {
    private val profile = ConnectionProfile("local", "This device", "http://127.0.0.1:1")
    private val local = ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL)
    private val runtime = File("/data/app/files/runtime")

    @Test
    fun aDeviceStorageProjectIsItsOwnFolder() {
        val sdcard = File("/storage/emulated/0")
        assertEquals(File(runtime, "workspace/app"), resolveRuntimeDirectory("/workspace/app", local, runtime) { DeviceStorage.Mounts(sdcard, null) })
        assertEquals(File(sdcard, "Projects/site"), resolveRuntimeDirectory("/sdcard/Projects/site", local, runtime) { DeviceStorage.Mounts(sdcard, null) })
        // Without access to the storage the workspace root is used (no stray runtime/workspace/sdcard/… folder).
        assertEquals(File(runtime, "workspace"), resolveRuntimeDirectory("/sdcard/Projects/site", local, runtime) { DeviceStorage.Mounts.unavailable })
    }
}
