package app.navigation

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/**
 * Muestra un snackbar para la acción indicada, cerrando antes el que esté visible.
 * Retorna true si el usuario pulsa la acción del snackbar.
 */
internal suspend fun deleteConfirmCoroutine(action: NoUrlChange, snackbarHostState: SnackbarHostState, context: Context): Boolean {
    // Dismiss the visible snackbar first, because showSnackbar otherwise waits behind it before
    // this prompt appears.
    snackbarHostState.currentSnackbarData?.dismiss()
    val message = if (action == NoUrlChange.DELETE) context.getString(2131755482) else context.getString(2131755481)
    val actionLabel = context.getString(2131755504)
    val result = snackbarHostState.showSnackbar(message, actionLabel, duration = SnackbarDuration.Short)

    // A timeout or a swipe returns Dismissed, which counts as not confirmed.
    return result == SnackbarResult.ActionPerformed
}
