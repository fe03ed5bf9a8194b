package app.runtime

import app.agent.status.RuntimeStatus

// Adapts the Pair constructor to a suspending two-argument function.
object PairFactory : suspend (RuntimeStatus, Boolean) -> Pair<RuntimeStatus, Boolean> {
    /**
     * Never actually suspends. It returns both arguments paired unchanged.
     */
    override suspend fun invoke(status: RuntimeStatus, flag: Boolean): Pair<RuntimeStatus, Boolean> =
        Pair(status, flag)
}
