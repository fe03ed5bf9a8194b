/*
 * Closes the bridge and ignores any exception the close throws.
 */
package app.runtime

class ShutdownCoroutine(private val context: AppContext) {
    suspend fun run() {
        runCatching { context.closeBridge() }
    }
}
