package app.settings3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import com.dalvaro.andcode.R

/** Checks for a newer OpenCode and keeps the result in the view model state. */
internal class AccountLoader(
    private val viewModel: ReposViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A thrown exception is folded into a failure result, so both paths clear isCheckingUpdate.
        runCatching { viewModel.onRuntimeChange() }.onSuccess { account ->
            viewModel.uiState.update { it.copy(updateCheck = account, isCheckingUpdate = false, error = null) }
        }.onFailure { error ->
            viewModel.uiState.update { it.copy(isCheckingUpdate = false, error = viewModel.errorMessageOf(error, R.string.opencode_agent_update_check_failed)) }
        }
    }
}
