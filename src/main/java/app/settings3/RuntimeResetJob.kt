/*
 * Collects the session repository's state with a SessionCollector, suspending for as long as the
 * collection runs.
 */
package app.settings3

import app.dispatch.SessionCollector

class RuntimeResetJob(private val session: SessionController) {
    public suspend fun run() = session.repository.state.collect(SessionCollector(5, session))
}
