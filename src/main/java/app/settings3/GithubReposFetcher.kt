/*
 * Fetches the signed-in user's GitHub repositories with a bearer token and decodes them into a
 * list, returning an empty list when no token is stored or the response is unsuccessful.
 */
package app.settings3

import app.ui2.retryRequest

class GithubReposFetcher(private val api: ApiClientHolder) {
    suspend fun fetch(): List<GitHubRepo> {
        val token = api.catalog.accessToken() ?: return emptyList()
        // Returns at most 100 repositories, most recently updated first, since no further pages
        // are requested.
        val request = okhttp3.Request.Builder()
            .url("https://api.github.com/user/repos?sort=updated&per_page=100&affiliation=owner,collaborator,organization_member")
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/vnd.github+json")
            .build()

        val response = retryRequest(HttpCallExecutor(api, request, 0))
        return response.use { res ->
            if (!res.isSuccessful) return emptyList()
            val bodyString = res.body?.string() ?: ""
            api.dispatcher.decodeFromString(kotlinx.serialization.builtins.ListSerializer(GitHubRepo.serializer()), bodyString)
        }
    }
}
