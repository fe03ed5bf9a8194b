/*
 * Suspends on the provider engine's load and returns its result.
 */
package app.runtime

internal suspend fun runtimeHostCoroutine(providerStepSection : CodexProvider) : Any? {
    return providerStepSection.engine.load()
}
