/*
 * Updates Claude Code through the view model's host and reports the outcome. The versions read
 * before and after the update decide the result. Success publishes a Connected install state, runs
 * an update check, returns the status to idle and stores the result. Any thrown error becomes a
 * Failed status instead.
 */
package app.runtime

import app.agent.status.Connected
import com.dalvaro.andcode.R

class ClaudeCodeUpdater(
    private val model: ChatViewModel
) {
    suspend fun run() {
        val mutable = model.state
        // The previous result is cleared first, so a failed run leaves none shown.
        mutable.value = mutable.value.copy(lastUpdate = null)
        model.setStatus(InstallStep(R.string.claude_code_updating))
        val tools = model.host
        val host = tools.host
        val result = runCatching {
            val version = host.readVersion()
            host.update()
            val after = host.readVersion()
                ?: throw IllegalStateException("Claude Code did not report a version after the update")
            // Example: 1.0 before and 1.1 after gives Updated. A null or blank earlier version, or
            // the same version after, gives Installed.
            if (version != null && !version.isBlank() && version != after) {
                ClaudeCodeUpdateResult.Updated(
                    version = after,
                    previousVersion = version,
                )
            } else {
                ClaudeCodeUpdateResult.Installed(version = after)
            }
        }
        if (result.isSuccess) {
            val description = result.getOrThrow().description()
            tools.installState.value = Connected(description)
            val update = result.getOrThrow()
            model.checkForUpdates()
            // The update is over: the install state goes back to idle.
            model.setStatus(IdleStatus)
            mutable.value = mutable.value.copy(
                lastUpdate = update
            )
        }
        val error = result.exceptionOrNull() ?: return
        val string = error.message ?: model.storage.resources.getString(R.string.agent_update_error)
        model.setStatus(Failed(string))
    }
}
