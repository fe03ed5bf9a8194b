/*
 * Reports runtime install progress by writing each step it is called with as an Installing state
 * into the owner's installProgress flow.
 */
package app.runtime

import app.agent.status.AgentId
import app.agent.status.Installing

/**
 * Usable wherever a callback taking a fraction, a step text and an agent is expected.
 */
class ProgressStepReporter(
    private val owner: LocalRuntimeManager,
    private val kind: Int,
) : (Float?, String, AgentId?) -> Unit {
    override fun invoke(fraction: Float?, step: String, agent: AgentId?) {
        when (kind) {
            0 -> {
                owner.installProgress.value = Installing(fraction, step, agent)
            }
            1 -> {
                owner.installProgress.value = Installing(fraction, step, agent)
            }
            else -> {
                owner.installProgress.value = Installing(fraction, step, agent)
            }
        }
    }
}
