/*
 * Wraps killProcessTree as a function object that takes a Process.
 */
package app.runtime

internal object ProcessTreeKiller : (Process) -> Unit {
  override fun invoke(process: Process) {
    killProcessTree(process)
  }
}
