/*
 * Runs the prompt stored under key through the owner's engine.
 */
package app.runtime

class AdbCommandJob(private val owner: CodexProvider, private val key: String) {
    suspend fun run() = owner.engine.runPrompt(key)
}
