/*
 * Calls ensureInstalled(force) and discards its result and any exception.
 */
package app.runtime

/** 導入処理を実行します。失敗は無視します。 */
public suspend fun PromptRunner.ensureInstalledWithoutAuthentication(force: Boolean) {
    runCatching { ensureInstalled(force) }
}
