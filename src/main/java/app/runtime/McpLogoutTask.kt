package app.runtime

import com.dalvaro.andcode.core.api.McpAuthRemoval
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ClaudeCodeProvider.logout(serverName: String): McpAuthRemoval = withContext(Dispatchers.IO) {
    // Single-quote the name for the shell, escaping embedded single quotes.
    val codeName = "'" + serverName.replace("'", "'\\''") + "'"
    // Redirecting stderr into stdout puts error text in the same captured output; a'b is passed as
    // 'a'\''b'.
    val command = "/usr/bin/claude mcp logout $codeName 2>&1"
    // removed only reflects that execute returned non-null; the output text is never inspected.
    McpAuthRemoval(removed = host.runCommand(120L, hostWorkingDirectory(), command) != null)
}
