/*
 * Tests OpenCodeFileService directly, with no Android runner, on real folders in a temporary home:
 * a workspace, a rootfs, and a storage root supplied through DeviceStorage.Mounts. The service
 * maps app paths onto these folders, reads files while flagging binary content and refusing paths
 * that leave the folder, writes only when the disk text still matches what the caller expects, and
 * lists the top-level folder. Each test creates the files it needs.
 */
package app.ui

import app.agent.status.FailureType
import app.model.EditException
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** The file rules of the workspace file browser and code editor. */
class OpenCodeFileServiceTest {
    private val home: File = Files.createTempDirectory("andcode-files").toFile()
    private val workspace = File(home, "workspace").apply { mkdirs() }
    private val rootfs = File(home, "environment/rootfs").apply { mkdirs() }
    private val storage = File(home, "storage").apply { mkdirs() }
    /**
     * Only the second mount root is set, backing /storage; the first is null.
     */
    private val service = OpenCodeFileService(workspace, rootfs, { DeviceStorage.Mounts(null, storage) })

    @Test
    fun pathsMapToWorkspaceStorageOrRootfs() {
        // Dot segments and the trailing slash are normalised away; '/workspace' maps to the
        // workspace folder, '/storage' to the storage root, other absolute paths land under
        // rootfs, and a null path gives the workspace itself.
        assertEquals(File(workspace, "proj").path, service.resolveDirectory("/workspace/./proj/")!!.path)
        assertEquals(File(storage, "emulated/0").path, service.resolveDirectory("/storage/emulated/0")!!.path)
        assertEquals(File(rootfs, "etc").path, service.resolveDirectory("/etc")!!.path)
        // No primary storage root: /sdcard does not exist.
        assertNull(service.resolveDirectory("/sdcard/Download"))
        assertEquals(workspace.path, service.resolveDirectory(null)!!.path)
    }

    @Test
    fun readStaysInsideTheFolderAndFlagsBinaryFiles() {
        File(workspace, "proj").mkdirs()
        File(workspace, "secret.txt").writeText("outside")
        // These bytes include a zero and are expected to come back as type binary with empty
        // content.
        File(workspace, "proj/blob.bin").writeBytes(byteArrayOf(1, 0, 2))
        File(workspace, "proj/main.kt").writeText("fun main() {}")

        assertEquals("fun main() {}", service.readFile("/workspace/proj", "main.kt").content)
        val blob = service.readFile("/workspace/proj", "blob.bin")
        assertEquals("binary", blob.type)
        assertEquals("", blob.content)
        // A '..' that climbs out of the requested folder must throw IllegalArgumentException even
        // though the target exists inside the workspace.
        try {
            service.readFile("/workspace/proj", "../secret.txt")
            fail("a path leaving the folder was read")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun saveRefusesAFileChangedOnDiskAndReplacesItOtherwise() {
        File(workspace, "proj").mkdirs()
        val file = File(workspace, "proj/notes.md").apply { writeText("one") }

        // expectedContent 'zero' differs from the disk's 'one', so the write must fail with
        // CHANGED_ON_DISK and leave the file untouched; with 'one' the same write goes through.
        try {
            service.writeFile("/workspace/proj", "notes.md", "two", expectedContent = "zero")
            fail("a file changed on disk was overwritten")
        } catch (expected: EditException) {
            assertEquals(FailureType.CHANGED_ON_DISK, expected.type)
        }
        assertEquals("one", file.readText())

        service.writeFile("/workspace/proj", "notes.md", "two", expectedContent = "one")
        assertEquals("two", file.readText())
        // No temporary file is left next to it.
        assertEquals(listOf("notes.md"), file.parentFile!!.list()!!.toList())
    }

    @Test
    fun topLevelListingAddsStorageFoldersButRealEntriesWin() {
        // With only usr under rootfs the root listing still includes storage, sorted by name, and
        // once a real storage folder exists the name must not appear twice.
        File(rootfs, "usr").mkdirs()
        val names = service.listDirectory("/").map { it.name }
        assertEquals(listOf("storage", "usr"), names)
        File(rootfs, "storage").mkdirs()
        assertEquals(listOf("storage", "usr"), service.listDirectory("/").map { it.name })
        assertTrue(service.listDirectory("/").all { it.type == "directory" })
    }
}
