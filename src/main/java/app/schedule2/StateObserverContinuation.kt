package app.schedule2

import kotlinx.coroutines.Deferred

/**
 * Whatever the source yields, null included, is returned unchanged.
 */
suspend fun observeState(source: Deferred<*>): Any? = source.await()
