package app.ui

import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.net.URI
import java.util.UUID

/** The connection form under the name the chat screen's status row uses. */
typealias ChatRequest = UiState

/**
 * The form of a remote OpenCode connection being added or edited, with the result of its last
 * health check. [modelName] is the name the connection is listed under; [id] is set when an
 * existing connection is edited.
 */
data class UiState(
    val id: String? = null,
    val modelName: String = "",
    val baseUrl: String = "",
    val username: String = "",
    val password: String = "",
    val autoConnect: Boolean = false,
    val checking: Boolean = false,
    val healthy: Boolean? = null,
    val healthMessage: String? = null,
) {
    /** The URL with a scheme: "http://" is assumed when none is given. */
    fun normalizedBaseUrl(): String {
        val trimmed = baseUrl.trim()
        val withScheme = if ("://" in trimmed) trimmed else "http://$trimmed"
        return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
    }

    /** True when the URL is an http(s) URL with a host. */
    fun isValid(): Boolean {
        if (baseUrl.isBlank()) return false
        val uri = runCatching { URI(normalizedBaseUrl()) }.getOrNull() ?: return false
        return (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrBlank()
    }

    /** A health check is running. */
    val isLoading: Boolean get() = checking

    /** The last health check found the server healthy. */
    val isActive: Boolean get() = healthy == true

    val statusText: String? get() = healthMessage

    /** The connection to save; a blank name falls back to the host, a blank user to "opencode". */
    fun toProfile(): ConnectionProfile {
        val url = normalizedBaseUrl()
        val name = modelName.trim().ifBlank { runCatching { URI(url).host }.getOrNull() ?: url }
        return ConnectionProfile(
            id = id ?: UUID.randomUUID().toString(),
            name = name,
            baseUrl = url,
            username = username.trim().ifBlank { "opencode" },
            password = password.ifBlank { null },
        )
    }

    companion object {
        /** The form for editing a saved connection. */
        fun fromProfile(profile: ConnectionProfile): UiState = UiState(
            id = profile.id,
            modelName = profile.name,
            baseUrl = profile.baseUrl,
            username = profile.username,
            password = profile.password.orEmpty(),
        )
    }
}
