/*
 * Renames one session by asking each connected client in order and stopping at the first call that
 * doesn't throw. Success refreshes the session list; if no client succeeds, a snackbar message is
 * shown.
 */
package app.navigation

import androidx.compose.material3.SnackbarHostState
import android.content.Context
import android.util.Log
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import java.util.concurrent.CancellationException

internal class ChatRenamer(
    private val application: AndCodeApplication,
    private val directory: String?,
    private val snackbar: SnackbarHostState,
    private val context: Context,
    private val sessionId: String,
    private val title: String,
) {
    suspend operator fun invoke() {
        val chats = application.connections().connectionsFlow.value
        // The directory is handed on with the rename; every client is tried.
        // Tries each client in turn until one of them renames the chat.
        for (chat in chats) {
            val renamed = try {
                chat.renameSession(sessionId, title, directory)
                true
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine stops rather than moving on to
                // the next client.
                throw e
            } catch (e: Exception) {
                Log.w("AndCodeApp", "Failed to rename a chat", e)
                false
            }
            if (renamed) {
                application.sessionList().refresh()
                return
            }
        }
        // Reached when the connection list is empty or every client threw. For example, two
        // failing clients give two logged warnings and then this message.
        val message = context.getString(R.string.rename_failed)
        snackbar.showSnackbar(message)
    }
}
