/*
 * Suspending job that runs the pending work of the provider's engine.
 */
package app.runtime

class PromptRunJob(private val holder: CodexProvider) {
    suspend fun run() {
        holder.engine.runPending()
    }
}
