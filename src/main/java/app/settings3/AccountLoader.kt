package app.settings3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Loads the GitHub account into the view model state. */
internal class AccountLoader(
    private val viewModel: ReposViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A thrown exception is folded into a failure result, so both paths clear isLoading.
        runCatching { viewModel.onRuntimeChange() }.getOrElse { Result.failure(it) }.onSuccess { account ->
            viewModel.uiState.update { it.copy(updateCheck = account, isLoading = false, error = null) }
        }.onFailure { error ->
            viewModel.uiState.update { it.copy(isLoading = false, error = viewModel.errorMessageOf(error, R.string.settings_error_account_load)) }
        }
    }
}
