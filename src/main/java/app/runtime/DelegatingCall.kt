/*
 * Lets invoke pass the stored session and process to CommandSession.run.
 */
package app.runtime

class DelegatingCall(private val session: CommandSession, private val process: AgentProcess) {
    suspend fun invoke() {
        CommandSession.run(session, process)
    }
}
