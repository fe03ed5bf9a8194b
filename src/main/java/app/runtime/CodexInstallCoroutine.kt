/*
 * Runs inside a "codex-install" job and re-checks the stored status of each account that uses one
 * of the requested providers. Only eligible accounts are probed. Each probe result is written back
 * through accountStore, and an Unknown state can be preserved.
 */
package app.runtime

import kotlin.coroutines.cancellation.CancellationException

/** 選択済みproviderについて、`codex-install`ジョブ内で各アカウントの状態を確認します。 */
public suspend fun PromptRunner.probeInstalledProviders(
    providers: Set<String>,
    includeUnknown: Boolean = false,
) {
    jobRunner.runJob("codex-install") {
        // Names are trimmed and lowercased before filtering, so " Codex " matches "codex" if that
        // is supported.
        val normalized = providers.map { it.trim().lowercase() }.filter { it in supportedProviders }.toSet()
        accounts().forEach { account ->
            val target = normalized.firstOrNull { account.tools.contains(it) } ?: return@forEach
            // Unknown accounts are probed only when includeUnknown is set. All other statuses
            // besides Ready and UsageLimit are left untouched.
            val keepsStoredAuthentication = includeUnknown && account.status == CodexAccountStatus.Unknown
            val shouldProbe = account.status == CodexAccountStatus.Ready ||
                account.status == CodexAccountStatus.UsageLimit ||
                keepsStoredAuthentication
            if (!shouldProbe) return@forEach
            val status = try {
                probe(target, account)
            } catch (error: CancellationException) {
                throw error
            } catch (failure: Throwable) {
                CodexAccountStatus.Failed
            }
            // An Unknown account that probes as LoggedOut stays Unknown, so its stored
            // authentication is not marked as logged out.
            val reflected = if (keepsStoredAuthentication && status == CodexAccountStatus.LoggedOut) {
                CodexAccountStatus.Unknown
            } else {
                status
            }
            accountStore.updateStatus(account.id, reflected)
        }
    }
}
