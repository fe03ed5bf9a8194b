package app.settings3

/**
 * Any exception from starting Codex's app-server is caught and dropped, so callers never see a failure.
 */
internal suspend fun ProviderAuthViewModel.startConnectionSafely() {
    runCatching {
        api.engine.warmUp()
    }
}
