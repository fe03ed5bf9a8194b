/*
 * Brings up the local opencode server and returns Ready with the runtime's version and port. It
 * sets the Starting state, writes the config and the system prompt, and launches only when the
 * port check returns false. The launch runs under a lock on the server object. A live process is
 * reused; a dead one is killed first. opencode serve is then started inside proot with a cleared
 * environment, and its output is appended to a trimmed log. The process counts as owned only after
 * waitUntilReady returns, and a daemon thread then watches it.
 */
package app.runtime

import app.agent.status.Ready
import app.agent.status.Starting
import app.settings3.AgentScreen
import java.io.File

class LocalServerStarter(
    private val manager: LocalRuntimeManager,
    private val runtime: InstalledRuntime
) {
    fun start(): Ready {
        val server = manager.server
        checkNotNull(server) { "Local runtime process launcher is not configured" }
        val state = manager.state
        state.value = Starting(version = runtime.metadata.version, port = runtime.metadata.port)
        // Config write failures are swallowed, so startup continues.
        runCatching {
            manager.configWriter?.write()
        }
        writeSystemPromptFile(runtime.rootfs, manager.systemPromptProvider.invoke() as String)
        // When the port check returns true, the launch block is skipped entirely, and Ready is
        // still set.
        if (!(manager.portCheck.invoke(runtime.metadata.port) as Boolean)) {
            synchronized(server) {
                val port = runtime.metadata.port
                val process = server.process
                if (process != null) {
                    if (process.isAlive) {
                        // A live process is kept, and the lock is left without a new launch.
                        return@synchronized
                    }
                    server.killProcessTree(process)
                    server.process = null
                }
                server.onLog.invoke(runtime)
                val rootfs = runtime.rootfs
                val commandSuite = runtime.commandSuite
                val file = File(server.logFile, "logs")
                file.mkdirs()
                val logFile = File(file, "opencode-local.log")
                AgentScreen.trimLogFile(logFile, server.maxLogBytes)
                val file2 = File(server.logFile, "workspace")
                file2.mkdirs()
                val file3 = File(server.logFile, "proot-tmp")
                file3.mkdirs()
                val prootCommand = RuntimeCommands.prootCommand(commandSuite, rootfs, file2)
                val processBuilder = ProcessBuilder(
                    prootCommand + listOf("-w", "/workspace", "/usr/local/bin/opencode", "serve", "--hostname", "127.0.0.1", "--port", port.toString())
                )
                    .directory(server.logFile)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(logFile))
                val environment = processBuilder.environment()
                // The environment is cleared so that only the proot and process variables built
                // below reach the server, not the app's own.
                environment.clear()
                val buildEnvironment = prootEnvironment(commandSuite.buildEnvironment(), file3, null)
                environment.putAll(AgentScreen.processEnvironment(runtimeEnvironment = buildEnvironment, tempDir = file3, publicUrl = server.onStop.invoke() as String, password = RuntimeUtils.shared.serverPassword(server.logFile)))
                val start = processBuilder.start()
                server.process = start
                server.pid = AgentScreen.pidOf(start)
                // The incremented counter, the start time and the pid are passed to this launch's
                // exit watcher.
                server.lastStartedAt++
                val lastStartedAt = server.lastStartedAt
                val declaredCommand = server.clock().also { server.startedAtMs = it }
                val lngPid = server.pid
                var owned1 = false
                try {
                    server.waitUntilReady(start, port, logFile)
                    Thread(ProcessWatcher(start, server, declaredCommand, lngPid, lastStartedAt), "opencode-exit-monitor").apply { isDaemon = true }.start()
                    owned1 = true
                } finally {
                    if (!owned1) {
                        server.process = null
                        server.pid = null
                    }
                }
            }
        }
        return Ready(version = runtime.metadata.version, port = runtime.metadata.port).also {
            state.value = it
        }
    }
}
