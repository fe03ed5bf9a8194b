package app.chat

/** A notice line in the transcript (for example that a run was stopped). */
data class NoticeItem(override val id: String, val text: String) : Identifiable2

/** A separator between two turns of the transcript. */
data class DividerItem(override val id: String) : Identifiable2

/** A message from the app or the server itself, not from the user or the agent. */
data class SystemItem(override val id: String, val text: String) : Identifiable2
