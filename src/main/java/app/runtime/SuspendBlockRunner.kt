/*
 * Holds a suspending block, and each run call invokes it again.
 */
package app.runtime

class SuspendBlockRunner(private val block: suspend () -> Unit) {
    suspend fun run() = block()
}
