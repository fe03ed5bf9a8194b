package app.chat

/** What a running activity group is doing: thinking, or running a tool. */
enum class ActivityKind { REASONING, TOOL }
