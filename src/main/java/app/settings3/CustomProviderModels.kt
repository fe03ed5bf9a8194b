package app.settings3

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/** Reads the model ids an OpenAI-compatible endpoint lists at `<baseUrl>/models`. */
class CustomProviderModels(private val http: OkHttpClient = OkHttpClient()) {
    /** The ids under `data[].id`, in the server's order; throws when the request fails. */
    fun fetch(apiKey: String?, baseUrl: String): List<String> {
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + "/models")
            .header("Accept", "application/json")
            .apply { apiKey?.takeIf { it.isNotBlank() }?.let { header("Authorization", "Bearer $it") } }
            .build()
        return http.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val data = JSONObject(body).optJSONArray("data") ?: return@use emptyList()
            (0 until data.length()).mapNotNull { data.optJSONObject(it)?.optString("id")?.takeIf { id -> id.isNotEmpty() } }.distinct()
        }
    }
}
