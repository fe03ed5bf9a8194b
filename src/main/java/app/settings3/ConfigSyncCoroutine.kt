/*
 * Shows the save-success snackbar once, and returns at once when no save succeeded.
 */
package app.settings3

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.update

internal suspend fun showSaveSuccessSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String,
    viewModel: ProviderSettingsViewModel,
    state: State<FocusState>,
) {
    if (!state.value.saveSuccess) return
    snackbarHostState.showSnackbar(message)
    // The flag is cleared only after showSnackbar returns, so a later recomposition does not show
    // the message again.
    viewModel.stateFlow.update { s -> s.copy(saveSuccess = false) }
}
