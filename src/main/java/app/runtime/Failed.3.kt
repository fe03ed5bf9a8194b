package app.runtime

/**
 * Install state holding a message; the updater falls back to a resource string when an error has
 * none.
 */
data class Failed(val message: String) : InstallState
