/*
 * Routes an auth method by its type: "api" saves a key, "oauth" waits for OAuth, and any other
 * type does nothing.
 */
package app.settings3

import com.dalvaro.andcode.core.api.ProviderAuthMethod

internal suspend fun ProviderAuthViewModel.authorizeMethod(
    method: ProviderAuthMethod,
    provider: AuthProviderInfo,
    methodIndex: Int,
) {
    when {
        method.type == "api" -> saveApiKey(provider)
        method.type == "oauth" -> authorizeAndAwaitOAuth(provider, methodIndex)
    }
}
