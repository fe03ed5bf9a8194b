package app.runtime

/**
 * Login outcome carrying the failure message along with the captured transcript.
 */
data class Failed(
    val message: String,
    val transcript: String
) : BrowserLoginPending
