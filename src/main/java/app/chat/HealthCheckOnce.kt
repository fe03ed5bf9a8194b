/*
 * Makes one health call on the connection, doing nothing when none exists.
 */
package app.chat

class HealthCheckOnce(
    private val viewModel: ChatViewModel
) {
    suspend fun run() {
        viewModel.connection?.health()
    }
}
