/*
 * Runs loadItemCoroutine concurrently for every client in the receiver scope, returning results in
 * input order.
 */
package app.navigation

import app.agent.status.SessionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend internal fun CoroutineScope.fanOut(

	items: List<SessionClient>,

	repository: NoUrlChange,

	label: String,

) = items.map { client -> async { loadItemCoroutine(repository, client, label) } }.awaitAll()
