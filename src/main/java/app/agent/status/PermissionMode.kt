package app.agent.status

/** An answer to a permission request; [value] is the word the server takes. */
enum class PermissionMode(val value: String) {
    REJECT("reject"),
    ONCE("once"),
    ALWAYS("always"),
}

typealias PermissionReply = PermissionMode
