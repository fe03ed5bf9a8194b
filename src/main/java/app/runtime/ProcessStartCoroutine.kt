/*
 * Starts the engine for a session, using /workspace when no directory is given.
 */
package app.runtime

private suspend fun startProcess(owner: CodexProvider, sessionId: String, directory: String?) =
    owner.engine.start(sessionId, directory ?: "/workspace")
