package app.runtime

/** A ChatGPT sign-in attempt: its login id and the address to open for it. */
data class ChatgptLogin(val loginId: String, val authUrl: String)
