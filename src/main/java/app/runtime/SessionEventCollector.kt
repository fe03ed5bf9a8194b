/*
 * A flow that, each time it is collected, fetches the session's profile client events and re-emits
 * all of them.
 */
package app.runtime

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class SessionEventCollector(
    private val session: McpService
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) { val e = session.profileSession().client.events(); collector.emitAll(e) }
}
