package app.settings3

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Device-flow sign-in: requests a device code, waits for the token, verifies the
 * account and stores the token. On success it clears the [GitHubState], bumps the
 * refresh counter and fires [SessionController.onLocalConnected]; on failure it shows
 * the error message.
 */
class TokenVerifyJob(val viewModel: SessionController) {
    suspend fun run() {
        // runCatching also catches CancellationException; onFailure rethrows it so cancellation
        // propagates.
        runCatching {
            val tokenStore = viewModel.githubTokenStore
            val deviceCode = withContext(Dispatchers.IO) { tokenStore.pollDeviceCode() }
            // The device code is published with polling = true before the blocking token wait
            // starts, so it is visible during the wait.
            viewModel.githubState.value = GitHubState(deviceCode = deviceCode, polling = true)

            val token = withContext(Dispatchers.IO) {
                tokenStore.fetchToken(
                    deviceCode.deviceCode,
                    deviceCode.intervalSeconds,
                    deviceCode.expiresInSeconds,
                )
            }
            // A null verification result throws here, so nothing is written to preferences and
            // onFailure runs.
            withContext(Dispatchers.IO) {
                tokenStore.verifyAccount(token)
            } ?: error("GitHub account could not be verified")

            val preferences = tokenStore.preferences
            // A token that is blank after trimming becomes null.
            val trimmed = token.trim().takeIf { it.isNotEmpty() }
            // A different token invalidates the cached star state.
            if (trimmed != preferences.gitHubToken()) {
                preferences.prefs.edit().remove("github_starred_cache").apply()
                preferences.prefs.edit().putLong("github_star_status_checked_at", 0L).apply()
            }
            preferences.prefs.edit().putString("github_token", trimmed).apply()
        }.onSuccess {
            // State is reset only after the token write.
            viewModel.githubState.value = GitHubState()
            viewModel.refreshCounter.update { it + 1 }
            viewModel.onLocalConnected?.invoke()
        }.onFailure { error ->
            if (error is CancellationException) throw error
            viewModel.githubState.value = GitHubState(
                message = error.message ?: "GitHub authorization failed",
            )
        }
    }
}
