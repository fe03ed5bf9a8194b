package app.runtime

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.agent.status.Ready
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers

/** The stand-ins of stubs/ in the tests: proot as the app's libproot.so, the agent CLIs, the release sites. */
object StandIns {
    /** The app's native library folder holds the proot stand-in as the APK's libproot.so. */
    fun installProot(app: AndCodeApplication) {
        val libraries = File(app.filesDir, "lib").apply { mkdirs() }
        app.applicationInfo.nativeLibraryDir = libraries.path
        copy("proot.sh", File(libraries, "libproot.so"))
    }

    /**
     * A 64-bit device of this machine's kind, with the proot stand-in as its libproot.so and a shared storage
     * folder (the Workspaces page checks it), pointed at the release stand-in; the chats use its OpenCode's model.
     */
    fun onDevice(app: AndCodeApplication) {
        ReflectionHelpers.setField(app.codexClient, "deviceAbi", if (System.getProperty("os.arch") == "aarch64") "arm64-v8a" else "x86_64")
        installProot(app)
        ShadowEnvironment.addExternalDir(File(app.cacheDir, "sdcard").apply { mkdirs() }.path)
        app.agentConfig.sharedPreferences.edit().putString(LocalRuntimeReleaseClient.MIRROR_PREFERENCE, releases).commit()
        app.settingsStore().setSelectedModel("standin", "echo")
    }

    /**
     * The on-device setup of an [onDevice] app from MainActivity's start (Later, Set up on this device, with Claude
     * Code, Install), the runtime service run as Android starts it; [await] waits for the ready runtime, [then] runs
     * on it before the service ends.
     */
    fun setUpOnTheDevice(app: AndCodeApplication, compose: ComposeTestRule, await: (() -> Boolean) -> Unit, then: (Ready) -> Unit) {
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Set up on this device").performClick()
        compose.onNodeWithTag("setup-start").performClick()
        compose.onNodeWithTag("setup-agent-claude-code").performScrollTo().performClick()
        compose.onNodeWithTag("setup-next").performClick()
        compose.onNodeWithTag("setup-install").performClick()

        val intent = shadowOf(app).nextStartedService
        assertEquals(LocalRuntimeService.ACTION_INSTALL_AND_START, intent.action)
        val service = Robolectric.buildService(LocalRuntimeService::class.java, intent).create().startCommand(0, 1)
        try {
            await { app.runtimeManager().status.value is Ready }
            val ready = app.runtimeManager().status.value as Ready
            compose.onNodeWithTag("setup-next").performClick()
            compose.onNodeWithTag("setup-finish").performScrollTo().performClick()
            then(ready)
        } finally {
            service.destroy()
        }
    }

    /** stubs/[name] copied to [target], executable. */
    fun copy(name: String, target: File) {
        target.parentFile?.mkdirs()
        File("stubs", name).copyTo(target, overwrite = true)
        target.setExecutable(true, false)
    }

    /** [file] runs the CLI stand-in stubs/[stub] after the shell lines [first] (a test's record or variation). */
    fun cli(file: File, stub: String, first: String = "") =
        AgentSettingsJobsTest.script(file, "$first\nexec node '${File("stubs", stub).absolutePath}' \"\$@\"")

    /** The release stand-in's address; it starts on first use and runs until the tests end. */
    val releases: String by lazy {
        val server = ProcessBuilder("node", "stubs/release-server.mjs").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { server.descendants().forEach { it.destroy() }; server.destroy() })
        val output = server.inputStream.bufferedReader()
        val first = output.readLine().orEmpty()
        Thread { output.forEachLine {} }.apply { isDaemon = true }.start()
        Regex("http://127.0.0.1:\\d+/").find(first)?.value ?: error("The release stand-in did not start: $first")
    }
}
