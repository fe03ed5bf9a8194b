/*
 * Wraps the shared UI state in a StatusCollectorBlock and passes it, with null, to D on the given
 * scope.
 */
package app.chat

import androidx.compose.runtime.MutableState
import app.settings3.D
import w0.C_2

internal class StatusCollector(private val state: MutableState<ChatUiState>) {
    suspend fun collect(scope: C_2) {
        scope.D(StatusCollectorBlock(state, null))
    }
}
