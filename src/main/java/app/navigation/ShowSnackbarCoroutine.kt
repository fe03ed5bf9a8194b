/*
 * Shows a snackbar whose text is a string resource, suspending until it is dismissed.
 */
package app.navigation

import android.content.Context
import androidx.compose.material3.SnackbarHostState

internal suspend fun showSnackbarCoroutine(

	snackbarHostState: SnackbarHostState,

	context: Context,

) {

	snackbarHostState.showSnackbar(context.getString(2131755516))

}
