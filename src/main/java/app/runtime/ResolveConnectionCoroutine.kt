/*
 * Returns a ProfileSession for the local runtime and reuses the cached one while the port and
 * password are unchanged. Otherwise it builds a new one from a loopback profile and caches it. The
 * cache is checked once without the lock and again inside it, so callers that miss at the same
 * time build only one session.
 */
package app.runtime

import app.connection.ProfileSession
import com.dalvaro.andcode.data.connection.ConnectionProfile

private suspend fun resolveConnection(
    owner: McpService,
): ProfileSession {
    // A null port fails the call with IllegalStateException.
    val port = owner.port() ?: error("Android local OpenCode runtime is not installed")
    val password = owner.password()
    owner.cached?.let { existing ->
        if (existing.port == port && existing.password == password) return existing.backend
    }
    return synchronized(owner.cacheLock) {
        owner.cached?.let { existing ->
            if (existing.port == port && existing.password == password) return@synchronized existing.backend
        }
        owner.factory(
            ConnectionProfile(
                id = owner.hostName,
                name = owner.userName,
                baseUrl = "http://127.0.0.1:$port/",
                username = "opencode",
                password = password,
                trustSelfSigned = true,
            ),
        ).also { backend ->
            owner.cached = CachedDelegate(port, password, backend)
        }
    }
}
