/*
 * Refreshes the runtime for the given providers, always adding Codex, and records the outcome in
 * the repository's shared state. A missing runtime or missing provider metadata triggers a full
 * refresh. Otherwise it optionally forces an account refresh, runs the prompt and queues a Codex
 * task.
 */
package app.runtime

import app.agent.status.AgentId
import app.prefs.RuntimeTask
import app.runtime.work.CallbackInvoker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun refreshCodexAccount(
    scope: CoroutineScope,
    repository: AgentAccountManager,
    providers: Set<AgentId>,
    force: Boolean,
) {
    runCatching {
        val client = repository.client
        val metadata = client.loadMetadata()
        // Whether any provider besides Codex lacks metadata in the installed runtime.
        val missing = (providers - AgentId.CODEX)
            .any { metadata?.has(it) != true }
        val runnableProviders = providers + AgentId.CODEX
        // Null metadata counts as missing for every provider other than Codex, so it also leads to
        // the full refresh.
        if (client.installedRuntime() == null || missing) {
            client.refresh(runnableProviders, force, CallbackInvoker(3, repository))
        } else {
            if (force) {
                withContext(Dispatchers.IO) {
                    val callback = NoOpCallback(1)
                    client.refreshAccountWith(callback)
                }
            }
            val callback = repository.prompt
            repository.promptRunner(callback)
            client.taskQueue.offer(RuntimeTask(client, 26, AgentId.CODEX))
        }
    }.onFailure { error ->
        val invoker = error.cause?.message?.takeIf { it.isNotBlank() }
        // For example, message "install failed" with cause "timeout" gives "install failed:
        // timeout", and a blank result becomes null.
        val message = listOfNotNull(error.message, invoker)
            .joinToString(": ")
            .takeIf(String::isNotBlank)
        val state = repository.state
        while (true) {
            val event = state.value
            // compareAndSet retries against the latest value, so changes made concurrently are not
            // lost.
            if (!state.compareAndSet(event, event.copy(install = Failure(message)))) continue else break
        }
    }.onSuccess {
        val response = repository.state
        while (true) {
            val event = response.value
            if (!response.compareAndSet(event, event.copy(install = InstallIdle, error = null))) continue else break
        }
        // Errors from the state refresh are swallowed, so success is kept.
        runCatching {
            repository.refreshState(true)
        }
    }
}
