package app.github

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Reads the app repository's star count and, with a token, whether the signed-in user starred it.
 * [baseUrl] is the GitHub REST API root.
 */
class GitHubStarClient(
    private val token: () -> String?,
    private val http: OkHttpClient = OkHttpClient(),
    private val baseUrl: String = "https://api.github.com",
) {
    /** Either field is null when its request failed or, for starred, when there is no token. */
    fun fetch(): GitHubStarSnapshot {
        val count = runCatching {
            val request = Request.Builder()
                .url("$baseUrl/repos/$REPOSITORY")
                .header("Accept", "application/vnd.github+json")
                .build()
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val body = JSONObject(response.body?.string().orEmpty())
                if (body.has("stargazers_count")) body.getInt("stargazers_count") else null
            }
        }.getOrNull()
        val currentToken = token()?.trim()?.takeIf { it.isNotEmpty() }
        val starred = if (currentToken == null) null else runCatching {
            val request = Request.Builder()
                .url("$baseUrl/user/starred/$REPOSITORY")
                .header("Authorization", "Bearer $currentToken")
                .header("Accept", "application/vnd.github+json")
                .build()
            // GitHub answers 204 when starred and 404 when not; anything else says nothing.
            http.newCall(request).execute().use { response ->
                when (response.code) {
                    204 -> true
                    404 -> false
                    else -> null
                }
            }
        }.getOrNull()
        return GitHubStarSnapshot(count, starred)
    }

    companion object {
        const val REPOSITORY = "example-user/and-code"
    }
}
