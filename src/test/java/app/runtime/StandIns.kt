package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import java.io.File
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
