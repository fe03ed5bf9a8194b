/*
 * Sends one user prompt to a session's process. While holding the processes lock, it ensures a
 * process exists for the session with the record's directory, permission mode, provider, model and
 * system prompt. It then marks the turn unfinished, records the user message, and writes the
 * encoded message as one UTF-8 line to the process input. A failure emits SessionError then
 * SessionIdle and is rethrown.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest

private class SendPromptCoroutine(
    private val host: ClaudeCodeProvider,
    private val sessionId: String,
    private val context: ClaudeSessionRecord,
    private val request: PromptRequest,
    private val providerId: String,
    private val modelId: String,
) {
    suspend fun send() {
        val processes = host.processes
        val sessionId = this@SendPromptCoroutine.sessionId
        with(context) {
            // A null directory becomes /workspace here, and a blank one is replaced the same way
            // in the ensureProcess call.
            val directory = session.directory ?: "/workspace"
            val prompt = request.text
            val rawPermissionMode = permissionMode
            val permissionMode = ClaudeDefaults.findProviderById(rawPermissionMode)
            val attachments = request.attachments
            val setting = host.settings.find(settingsId)
            val systemPrompt = setting?.systemPrompt
            val sent =
                synchronized(processes) {
                    val result =
                        runCatching {
                            val process =
                                processes.ensureProcess(
                                    sessionId = sessionId,
                                    directory = if (directory.isBlank()) "/workspace" else directory,
                                    permissionMode = permissionMode,
                                    providerId = providerId,
                                    modelId = modelId,
                                    systemPrompt = systemPrompt,
                                )
                            process.turn.finished = false
                            processes.appendUserMessage(sessionId, prompt, attachments)
                            // The trailing newline keeps each encoded message on a single line of
                            // the stream.
                            process.osProcess.outputStream.write(
                                (processes.json.encodeToString(
                                    serializer = d4.x_2.serializer(),
                                    value = processes.buildUserMessage(prompt, attachments),
                                ) + "\n").toByteArray(Charsets.UTF_8),
                            )
                            process.osProcess.outputStream.flush()
                        }
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        // Suspending calls are not allowed inside synchronized, so the events are
                        // offered without waiting.
                        processes.events.tryEmit(OpenCodeEvent.SessionError(sessionId, error.message))
                        processes.events.tryEmit(OpenCodeEvent.SessionIdle(sessionId))
                    }
                    result
                }
            // Rethrows after the lock is released and the error events have already been offered.
            sent.getOrThrow()
        }
    }
}
