/*
 * Builds the dialog state for one fixed provider, where a failed or missing lookup gives an empty
 * method list.
 */
package app.settings3

internal suspend fun ProviderAuthViewModel.loadProviders() {
        val oauthMethods = runCatching {
            api.providerAuthMethods()["openai"]
        }.getOrNull() ?: emptyList()

        mutableState.value = ProviderAuthDialogState("openai", "OpenAI (Codex)", oauthMethods)
    }
