package app.runtime

import org.json.JSONArray
import java.io.File

/**
 * Writes the system prompt the local OpenCode gets to `root/.config/opencode/and-code-system-prompt.md`
 * and lists it, with the agent context file, under `instructions` in `opencode.json`. A blank
 * prompt removes the file and its entry.
 */
fun writeSystemPromptFile(rootfs: File, prompt: String) {
    val promptFile = File(rootfs, "root/.config/opencode/and-code-system-prompt.md")
    val instructions = listOf("/root/.config/opencode/and-code-context.md") +
        (if (prompt.isBlank()) emptyList() else listOf("/root/.config/opencode/and-code-system-prompt.md"))
    if (prompt.isBlank()) promptFile.delete() else {
        promptFile.parentFile?.mkdirs()
        promptFile.writeText(prompt.trim() + "\n")
    }
    McpConfigStore.updateConfig(File(rootfs, "root/.config/opencode/opencode.json")) {
        val kept = optJSONArray("instructions")?.let { array -> (0 until array.length()).map { array.optString(it) } }.orEmpty()
            .filter { !it.startsWith("/root/.config/opencode/and-code-") }
        put("instructions", JSONArray(kept + instructions))
    }
}
