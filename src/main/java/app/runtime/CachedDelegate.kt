package app.runtime

import app.backend.Backend

/**
 * Data class: equality and hashing compare port, password and backend; password may be null.
 */
data class CachedDelegate(val port: Int, val password: String?, val backend: Backend)
