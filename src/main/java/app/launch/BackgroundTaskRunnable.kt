package app.launch

import app.runtime.InstalledRuntime
import app.runtime.RuntimeInstaller

/** Runs the workspace's startup commands for [installed] off the caller's thread; [kind] 7 is the only task. */
class BackgroundTaskRunnable(
    private val runner: RuntimeInstaller,
    private val kind: Int,
    private val installed: InstalledRuntime,
) : Runnable {
    override fun run() = runner.runStartupCommands(installed)
}
