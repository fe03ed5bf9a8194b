/*
 * Submits a StatusUpdateCoroutine for this version to the owner's event sink, labelled
 * "antigravity-update".
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

private suspend fun antigravityUpdateLauncher(scope: CoroutineScope, owner: RuntimeController, version: String) {
    owner.eventSink.execute("antigravity-update", StatusUpdateCoroutine(scope, owner, version))
}
