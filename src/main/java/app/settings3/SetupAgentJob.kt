package app.settings3

import kotlinx.coroutines.CoroutineScope

/**
 * Runs when the OpenCode runtime settles after an install, update or rollback: the rollback
 * version and free space are read again, then the update check.
 */
class SetupAgentJob(private val viewModel: ReposViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        RefreshIntervalLoader(viewModel).invoke(scope)
        AccountLoader(viewModel).invoke(scope)
    }
}
