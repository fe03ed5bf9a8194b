/*
 * Sends the tag through the client's engine and returns whether that request succeeded.
 */
package app.runtime

class ReleaseCheckContinuation(
    private val client: CodexProvider,
    private val tag: String,
) {
    suspend fun check(): Boolean {
        val tagInfo = client.engine.sendRequest(tag)
        return tagInfo.isSuccess
    }
}
