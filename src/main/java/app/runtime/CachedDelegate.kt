/*
 * Immutable holder that pairs a port and an optional password with a ProfileSession backend.
 */
package app.runtime

import app.session.ProfileSession

data class CachedDelegate(val port: Int, val password: String?, val backend: ProfileSession)
