package app.settings3

import androidx.compose.foundation.layout.Row
import app.agent.status.AgentId
import app.agent.status.ConnectionManager
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.io.File
import java.io.RandomAccessFile

/** Pieces of the agent and runtime screens, and helpers for the processes they start. */
object AgentScreen {
    /** One "label value" line of a details card. */
    @Composable
    fun infoRow(label: String, value: String) {
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
            Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.End)
        }
    }

    /** Keeps only the last [maxBytes] bytes of [file] once it has grown past that. */
    @JvmStatic
    fun trimLogFile(file: File, maxBytes: Long) {
        if (!file.isFile || file.length() <= maxBytes) return
        val tail = ByteArray(maxBytes.toInt())
        RandomAccessFile(file, "r").use { input ->
            input.seek(file.length() - maxBytes)
            input.readFully(tail)
        }
        file.writeBytes(tail)
    }

    /** The operating-system id of [process], or null where the platform does not expose it. */
    @JvmStatic
    fun pidOf(process: Process): Long? =
        runCatching { process.pid() }.getOrNull()
            ?: runCatching { process.javaClass.getDeclaredField("pid").apply { isAccessible = true }.getInt(process).toLong() }.getOrNull()

    /**
     * Environment of the local OpenCode server: the runtime's own variables, proot's temporary
     * directory, the address clients reach it on and the password its HTTP Basic auth checks.
     */
    @JvmStatic
    fun processEnvironment(runtimeEnvironment: Map<String, String>, tempDir: File, publicUrl: String, password: String): Map<String, String> =
        runtimeEnvironment + mapOf(
            "PROOT_TMP_DIR" to tempDir.absolutePath,
            "OPENCODE_SERVER_URL" to publicUrl,
            "OPENCODE_SERVER_PASSWORD" to password,
        )

    /** The MCP servers page of one agent; see [McpSettingsScreen]. */
    @Composable
    @JvmStatic
    fun agentSettingsScreen(connections: ConnectionManager, agentId: AgentId, onAction: (String) -> Unit, onBack: () -> Unit) =
        McpSettingsScreen(connections, agentId, onAction, onBack)
}
