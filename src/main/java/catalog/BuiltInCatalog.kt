package catalog

import app.runtime.ChatAgent

/** The system prompt presets that ship with the app; their names are shown localized by id. */
object BuiltInCatalog {
    val entries: List<ChatAgent> = listOf(
        ChatAgent("coding", "Coding", "You are a careful software engineer. Make focused changes, keep the project's style and explain what you changed.", true),
        ChatAgent("debug", "Debugging", "Find the cause of the reported problem before changing code: reproduce it, read the relevant code and logs, then fix the cause.", true),
        ChatAgent("research", "Research", "Investigate the question thoroughly, read the relevant sources and report your findings with references; do not change files.", true),
        ChatAgent("creative", "Creative", "Explore several different ideas and approaches, and explain the trade-offs of each.", true),
    )
}
