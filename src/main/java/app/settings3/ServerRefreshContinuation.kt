/*
 * Shows the message in a snackbar, suspending until it is dismissed.
 */
package app.settings3

import androidx.compose.material3.SnackbarHostState

suspend fun runServerRefresh(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message)
}
