/*
 * Fetches the GitHub account for a bearer token by building a request to the user endpoint and
 * running it through retryRequest. It then decodes the body and saves the login in preferences.
 */
package app.settings3

import app.ui2.retryRequest
import okhttp3.Request

class GithubLoginFetcher(
    private val token: String?,
    private val repository: ApiClientHolder,
) {
    suspend fun fetch(): GitHubAccount? {
        // Without a token nothing is requested and the result is null.
        val currentToken = token ?: return null
        val request = Request.Builder()
            .url("https://api.github.com/user")
            .header("Authorization", "Bearer $currentToken")
            .header("Accept", "application/vnd.github+json")
            .build()
        // use closes the response whichever branch returns, and a non-success status yields null
        // without touching preferences.
        return retryRequest(
            HttpCallExecutor(
                repository,
                request,
                2
            )
        ).use { response ->
            if (!response.isSuccessful) return@use null
            val body = response.body?.string().orEmpty()
            val account = repository.json.decodeFromString(GitHubAccount.serializer(), body)
            // The login is stored under github_login, the same key name buildProviderState reads
            // for githubLogin.
            repository.catalog.preferences.edit().putString("github_login", account.login).apply()
            account
        }
    }
}
