package app.settings3

internal suspend fun ProviderAuthViewModel.loadProviders() {
        // A failure or a missing "openai" entry gives an empty method list, never an error.
        val oauthMethods = runCatching {
            codexProvider.providerAuthMethods()["openai"]
        }.getOrNull() ?: emptyList()

        _state.value = AuthProviderInfo("openai", "OpenAI (Codex)", oauthMethods)
    }
