package app.install

/**
 * The last install or download attempt failed.
 *
 * @param message The failure reason, or null if unknown.
 */
data class Failed(val message: String?) : VoskModelState
