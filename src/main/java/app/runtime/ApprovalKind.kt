package app.runtime

/** What a Codex approval request asks for. */
enum class ApprovalKind { COMMAND, FILE_CHANGE }
