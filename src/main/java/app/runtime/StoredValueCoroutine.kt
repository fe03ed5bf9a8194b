/*
 * Hands the string to the provider engine's store and suspends until it returns.
 */
package app.runtime

suspend fun storedValueCoroutine(provider : CodexProvider, value : String) {
    provider.engine.store(value)
}
