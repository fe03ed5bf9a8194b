package app.runtime

/** Interactive browser login is in progress: the URL to open and the transcript so far. */
data class AwaitingBrowser(val url: String, val transcript: String) : AuthState
