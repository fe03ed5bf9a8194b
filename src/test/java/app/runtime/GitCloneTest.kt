/*
 * Makes a bare repository with the host's git and clones it through
 * app.commandRunner.cloneRepository. The first clone lands in /workspace/site, named from site.git
 * without .git and without the trailing slash. A second clone of the same repository fails with
 * git's own message and no serverPath.
 */
package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Job 29's clone: the folder is named after the repository, and git's refusal reaches the picker. */
@RunWith(RobolectricTestRunner::class)
class GitCloneTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    @Test
    fun theFolderIsNamedAfterTheRepositoryAndATakenNameFails() {
        StandIns.installProot(app)
        app.codexClient.rootfs.mkdirs()
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode")))
        val bare = File(app.cacheDir, "repos/site.git").apply { mkdirs() }
        // Host git must exist and succeed here; exit code 0 is checked before any clone.
        assertEquals(0, ProcessBuilder("git", "init", "-q", "--bare").directory(bare).start().waitFor())

        val cloned = app.commandRunner.cloneRepository(bare.path + "/")
        // serverPath is the path inside the runtime, which is runtimeDir/workspace/site on the
        // device, as the next check shows.
        assertEquals(0 to "/workspace/site", cloned.exitCode to cloned.serverPath)
        assertTrue(File(app.runtimeDir, "workspace/site/.git").isDirectory)

        // The same repository without the trailing slash maps to the same site folder, so git
        // refuses to clone into it.
        val again = app.commandRunner.cloneRepository(bare.path)
        assertTrue(again.exitCode != 0)
        assertNull(again.serverPath)
        assertTrue(again.output, "already exists" in again.output)
    }
}
