package com.dalvaro.andcode.core.api

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * GitHub REST calls. [token] gives the signed-in user's token, or null to call anonymously.
 */
class GitHubApiClient(
    private val token: () -> String?,
    private val httpClient: OkHttpClient,
    private val apiUrl: String = "https://api.github.com",
) {
    /**
     * The state and size of a pull request; null when GitHub does not know it (404). A merged pull
     * request reads as MERGED, a closed one as CLOSED, any other as OPEN.
     */
    suspend fun getPullRequest(ref: PullRequestRef): PullRequestStatus? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$apiUrl/repos/${ref.owner}/${ref.repo}/pulls/${ref.number}")
            .header("Accept", "application/vnd.github+json")
            .apply { token()?.takeIf { it.isNotBlank() }?.let { header("Authorization", "Bearer $it") } }
            .build()
        httpClient.newCall(request).execute().use { response ->
            if (response.code == 404) return@use null
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("GitHub request failed (HTTP ${response.code})")
            val pull = Json.parseToJsonElement(body) as JsonObject
            fun flag(key: String) = (pull[key] as? JsonPrimitive)?.booleanOrNull == true
            fun count(key: String) = (pull[key] as? JsonPrimitive)?.intOrNull ?: 0
            val state = when {
                flag("merged") || pull.textOf("merged_at") != null -> PullRequestState.MERGED
                pull.textOf("state") == "closed" -> PullRequestState.CLOSED
                else -> PullRequestState.OPEN
            }
            PullRequestStatus(ref, state, count("additions"), count("deletions"))
        }
    }
}
