/*
 * Passes each client state to the owner's handleState, and never returns normally.
 */
package app.runtime

class StartSessionCoroutine(private val owner: SessionClient) {
    suspend fun run(): Nothing {
        owner.client.state.collect(owner::handleState)
    }
}
