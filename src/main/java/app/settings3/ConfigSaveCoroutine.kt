package app.settings3

/**
 * Any exception from startConnection is caught and dropped, so callers never see a failure.
 */
internal suspend fun ProviderAuthViewModel.startConnectionSafely() {
    runCatching {
        codexProvider.startConnection()
    }
}
