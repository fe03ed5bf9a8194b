package app.runtime

import kotlinx.serialization.Serializable

/**
 * A system prompt preset: the built-in ones ship with the app, custom ones are kept in the
 * system prompt state. [prompt] is the text handed to the agent.
 */
@Serializable(with = SystemPromptPresetSerializer::class)
data class ChatAgent(
    val id: String,
    val name: String,
    val prompt: String,
    val builtIn: Boolean = false,
)

typealias SystemPromptPreset = ChatAgent
