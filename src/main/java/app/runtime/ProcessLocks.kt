/*
 * Runs process work behind one shared lock and reads process output under a time limit.
 */
package app.runtime

import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

internal object ProcessLocks {
  private const val LOCK_TIMEOUT_MS = 60_000L

  val lock = ReentrantLock()

  /**
   * Holds the lock for 2.5 s after the action returns, so the next caller cannot start any sooner.
   */
  fun <T> runLockedWithDelay(action: () -> T?): T? {
    // Gives up after 60 s and returns null, the same result as an action that returned null.
    if (!lock.tryLock(LOCK_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return null
    return try {
      action().also { Thread.sleep(2500L) }
    } finally {
      lock.unlock()
    }
  }

  fun <T> runLocked(action: () -> T?): T? {
    if (!lock.tryLock(LOCK_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return null
    return try {
      action()
    } finally {
      lock.unlock()
    }
  }

  fun readOutputWithTimeout(process: Process, timeoutMs: Long): String? {
    var output: String? = null
    // A failed read leaves output null.
    val thread = Thread { output = runCatching { process.inputStream.bufferedReader().use { it.readText() } }.getOrNull() }
      .apply {
        // A daemon reader does not keep the JVM alive if the stream never ends.
        isDaemon = true
        start()
      }
    thread.join(timeoutMs)
    // If the read is still running at the timeout, the result is null and the thread is left
    // running.
    return if (thread.isAlive) null else output
  }

  fun redirectInputFromNull(builder: ProcessBuilder): ProcessBuilder =
    builder.redirectInput(File("/dev/null"))
}
