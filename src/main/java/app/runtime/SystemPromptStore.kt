package app.runtime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID

/**
 * The system prompt presets the user keeps for Claude Code and the one selected for new
 * sessions, stored as [SystemPromptState] in [file].
 */
class SystemPromptStore(private val file: File) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private val state = MutableStateFlow(load())

    val entries = MutableStateFlow(state.value.customPresets)

    val selectedId = MutableStateFlow(state.value.selectedPresetId)

    /** The preset new sessions start with. */
    val promptId: StateFlow<String?> get() = selectedId

    val current: StateFlow<String?> get() = selectedId

    fun find(id: String?): ChatAgent? = entries.value.firstOrNull { it.id == id }

    fun select(id: String?) {
        selectedId.value = id?.takeIf { find(it) != null }
        persist()
    }

    /** Adds a preset, or replaces the one with [id]; returns its id. */
    fun save(name: String, prompt: String, id: String? = null): String {
        val preset = ChatAgent(id ?: UUID.randomUUID().toString(), name.trim(), prompt.trim())
        val current = entries.value
        entries.value = if (current.any { it.id == preset.id }) current.map { if (it.id == preset.id) preset else it } else current + preset
        persist()
        return preset.id
    }

    fun delete(id: String) {
        entries.value = entries.value.filterNot { it.id == id }
        if (selectedId.value == id) selectedId.value = null
        persist()
    }

    fun persist() {
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(json.encodeToString(SystemPromptState.serializer(), SystemPromptState(entries.value, selectedId.value)))
        }
    }

    private fun load(): SystemPromptState =
        runCatching { json.decodeFromString(SystemPromptState.serializer(), file.readText()) }.getOrNull() ?: SystemPromptState()
}
