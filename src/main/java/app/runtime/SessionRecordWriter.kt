/*
 * Stores a SessionRecord under the session id, defaulting the workspace to "/workspace" and taking
 * the permission mode name from the backend's current AgentMode, then saves the records.
 */
package app.runtime

private fun sessionRecordWriter(store: AntigravityBackend, sessionId: String, workspace: String?, model: String?) {
    var effective = workspace ?: "/workspace"
    val manager = store.store
    val source = store.permissionModeSource
    // The cast throws ClassCastException if the source holds anything other than an AgentMode.
    val mode = source.value as AgentMode
    manager.records[sessionId] = SessionRecord(
        appSessionId = sessionId,
        workspace = effective,
        permissionMode = mode.name,
        model = model,
    )
    manager.saveRecords()
}
