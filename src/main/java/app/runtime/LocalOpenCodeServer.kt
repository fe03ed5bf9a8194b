package app.runtime

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlin.jvm.Volatile

class LocalOpenCodeServer(
  val logFile: File,
  private val readyCheck: (Int) -> Boolean,
  val onStop: () -> Any?,
  val onLog: (Any?) -> Unit,
) {
  @Volatile var process: Process? = null
  @Volatile var pid: Long? = null
  @Volatile var lastStartedAt: Long = 0
  var startupListener: ((Any?, Any?, Any?) -> Any?)? = null
  var port: Int? = null
  var readyAt: Long? = null
  var restartCount: Int = 0

  private val now: () -> Long = System::currentTimeMillis
  val procDir: File = File("/proc")
  private val killer: (Long) -> Unit = LocalOpenCodeProcessKiller()
  val maxLogBytes = 1024 * 1024L

  /** The clock the exit watcher measures uptime with. */
  val provider: () -> Long get() = now

  /** Wall-clock time of the current launch. */
  var startedAtMs: Long? = null

  /** [port] holds the last exit code and [readyAt] the time of that exit. */
  val lastExitCode: Int? get() = port
  val lastExitReason: Long? get() = readyAt

  fun clock(): Long = now()

  /** Whether something answers on the runtime's port. */
  fun isReady(port: Int): Boolean = readyCheck(port)

  @Synchronized
  fun stop() {
    val current = process
    // With no tracked process, pids found from logFile under /proc are killed instead.
    // A stopped process is no longer the current one, so its exit is not reported as a crash.
    lastStartedAt++
    if (current != null) killProcessTree(current) else stopStoragePathProcesses()
    process = null
    pid = null
  }

  fun waitUntilReady(
    process: Process,
    port: Int,
    logFile: File,
  ) {
    // Polls every 250 ms for up to 30 s; nanoTime is unaffected by wall-clock changes.
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
    while (System.nanoTime() < deadline) {
      if (!process.isAlive) error("Local OpenCode exited during startup: ${readLogTail(logFile)}")
      if (readyCheck(port)) return
      Thread.sleep(250)
    }
    // On timeout the process is force-killed, with up to 2 s of waiting, before the error is
    // thrown.
    process.destroyForcibly()
    process.waitFor(2, TimeUnit.SECONDS)
    runCatching { process.outputStream.close() }
    error("Local OpenCode did not become ready on port $port: ${readLogTail(logFile)}")
  }

  fun killProcessTree(process: Process) {
    // LinkedHashSet keeps the tracked pid first and drops duplicates found by the /proc scan.
    val pids = LinkedHashSet<Long>()
    process.pidOrNull()?.let(pids::add)
    pids += DiscoverServices.findPids(logFile, procDir)
    val targets = ArrayList<Long>()
    pids.forEach { rootPid -> targets.addAll(DiscoverServices.descendantPids(rootPid, ChildPidLookup(this, 0))) }
    val ordered = targets.distinct()
      // A plain destroy comes first, then the collected descendants are killed, then a forced kill
      // only if the process is still alive after 2 s.
      if (process.isAlive) {
        process.destroy()
        process.waitFor(750, TimeUnit.MILLISECONDS)
      }
    ordered.forEach { targetPid ->
      runCatching { killer.invoke(targetPid) }
    }
    if (process.isAlive && !process.waitFor(2, TimeUnit.SECONDS)) {
      process.destroyForcibly()
      process.waitFor(1, TimeUnit.SECONDS)
    }
  }

  fun stopStoragePathProcesses() {
    val targets = ArrayList<Long>()
    DiscoverServices.findPids(logFile, procDir).forEach { pid ->
      targets.addAll(DiscoverServices.descendantPids(pid, ChildPidLookup(this, 1)))
    }
    // Each kill is wrapped in runCatching, so one failing pid doesn't stop the rest.
    targets.distinct().forEach { pid -> runCatching { killer.invoke(pid) } }
  }

  companion object {
    fun readLogTail(file: File): String =
      runCatching {
        file.useLines { lines -> lines.toList().takeLast(20).joinToString("\n") }
      }.getOrDefault("No runtime log was produced")
  }
}
