package app.runtime

/**
 * Suspends until the provider's engine finishes its warm-up call.
 */
suspend fun warmUpRuntime(runtime: CodexProvider) {
    runtime.engine.warmUp()
}
