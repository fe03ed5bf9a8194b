package app.runtime

/** Failed state with the error message and the transcript. */
data class Failed(val message: String, val transcript: String = "") : AuthState, BrowserLoginPending, InstallState
