/*
 * Tests IdLoader, built from a scope and three lambdas. The first gets the action and decides
 * whether to go on. The second gets the action and the id and returns whether to finish. The third
 * is called last with the action and the id. idsFlow holds the ids currently loading. Each test
 * waits for it to empty before checking what the lambdas recorded. The lambdas run on
 * Dispatchers.Default, so their records are taken under synchronized.
 */
package app.navigation

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The drawer's delete/archive loader (job 3): one running job per session id, steps gated in order. */
class IdLoaderTest {
    /**
     * Puts each test under a 10 s timeout, so a flow that never empties fails rather than hangs.
     */
    private fun <T> run(block: suspend () -> T): T = runBlocking { withTimeout(10_000) { block() } }

    @Test
    fun secondRequestForALoadingIdIsIgnoredUntilItFinishes() = run {
        // A SupervisorJob keeps one failed load, such as "boom" in the next test, from cancelling
        // the scope for later requests.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val release = CompletableDeferred<Unit>()
        val handled = mutableListOf<Pair<NoUrlChange, String>>()
        // The first lambda suspends until release completes, which keeps s1 loading while the
        // second request arrives.
        val loader = IdLoader(
            scope,
            { release.await(); true },
            { _, _ -> true },
            { action, id -> synchronized(handled) { handled += action to id } },
        )
        loader.requestLoad("s1", NoUrlChange.DELETE)
        // Dropped because s1 is still loading: handled ends with only the DELETE.
        loader.requestLoad("s1", NoUrlChange.ARCHIVE)
        // The id is in idsFlow as soon as requestLoad returns, before any lambda has finished.
        assertEquals(setOf("s1"), loader.idsFlow.value)
        release.complete(Unit)
        loader.idsFlow.first { it.isEmpty() }
        assertEquals(listOf(NoUrlChange.DELETE to "s1"), handled)

        // Once the earlier load has ended, the same id is accepted again.
        loader.requestLoad("s1", NoUrlChange.ARCHIVE)
        loader.idsFlow.first { it.isEmpty() }
        assertEquals(listOf(NoUrlChange.DELETE to "s1", NoUrlChange.ARCHIVE to "s1"), handled)
    }

    @Test
    fun laterStepsRunOnlyWhenTheEarlierOnesAgreeAndTheIdIsReleasedOnFailure() = run {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val calls = mutableListOf<String>()
        val loader = IdLoader(
            scope,
            { action -> synchronized(calls) { calls += "confirm" }; action == NoUrlChange.DELETE },
            { _, id -> synchronized(calls) { calls += "run $id" }; if (id == "boom") error("failed") else id == "ok" },
            { _, id -> synchronized(calls) { calls += "done $id" } },
        )
        // The first lambda returns false for ARCHIVE, so only "confirm" is recorded.
        loader.requestLoad("ok", NoUrlChange.ARCHIVE)
        loader.idsFlow.first { it.isEmpty() }
        assertEquals(listOf("confirm"), calls)

        // Confirmed, but the second lambda returns false for any id other than "ok", so "done"
        // never runs.
        loader.requestLoad("no", NoUrlChange.DELETE)
        loader.idsFlow.first { it.isEmpty() }
        assertEquals(listOf("confirm", "confirm", "run no"), calls)

        // The second lambda throws; idsFlow still empties, so the id is released even though
        // nothing finished.
        loader.requestLoad("boom", NoUrlChange.DELETE)
        loader.idsFlow.first { it.isEmpty() }
        assertTrue(calls.last() == "run boom")

        // Only "ok" with DELETE passes both earlier steps and reaches the last lambda.
        loader.requestLoad("ok", NoUrlChange.DELETE)
        loader.idsFlow.first { it.isEmpty() }
        assertEquals("done ok", calls.last())
    }
}
