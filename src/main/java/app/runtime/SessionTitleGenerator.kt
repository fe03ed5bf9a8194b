package app.runtime

import com.dalvaro.andcode.core.api.PromptRequest

/**
 * Generates a short chat title (at most 40 characters) from the opening message with a
 * one-shot `--print` call. Prefers a "flash" model with the "low" variant. Returns null
 * while a process is running, when no runtime is installed, or when there is no output.
 */
suspend fun generateSessionTitle(antigravityBackend: AntigravityBackend, request: PromptRequest): String? {
    val text = request.text
    // Skipped while any process is running.
    if (antigravityBackend.store.processes.isNotEmpty()) return null
    // Both an account and an installed runtime are required before any process starts.
    val metadata = antigravityBackend.store.accountProvider() ?: return null
    if (!antigravityBackend.store.isInstalled) return null

    // Falls back to the last entry; with no entries, qualifiedId is null and no --model flag is
    // added.
    val cheapModel = antigravityBackend.store.modelEntries
        ?.firstOrNull { it.base.startsWith("flash") && it.variant == "low" }
        ?: antigravityBackend.store.modelEntries?.lastOrNull()

    // The message is cut to 2000 characters to bound the prompt length.
    val prompt = "Reply with a title of at most 6 words for a chat that starts with the following message. " +
        "Reply with the title only, no quotes, no punctuation at the end, in the same language as the message.\n\n" +
        text.take(2000)
    // Always runs in plan mode, whatever the chat's own mode.
    val args = ModelArgs.buildModelArgs(cheapModel?.qualifiedId, null) +
        AgentMode.PLAN.flags +
        "--print" +
        prompt

    val output = ProcessLocks.runLocked { antigravityBackend.store.printOutput(metadata, args) } ?: return null
    // Uses the first non-blank line, trimmed and then cut to 40 characters.
    return output.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }?.take(40)
}
