package app.runtime

/**
 * Registers processHandle for sessionId before activating it; returns what activation returns.
 */
suspend fun setUpRuntime(runtime: CodexProvider, sessionId: String, processHandle: String): Any? {
    runtime.engine.register(sessionId, processHandle)
    return runtime.engine.activate(sessionId)
}
