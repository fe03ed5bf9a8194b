/*
 * Forwards a progress value and a phase label to a three-argument callback, adding the agent that
 * mode selects.
 */
package app.runtime;

import app.agent.status.AgentId;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ProviderDispatcher implements Function2 {

    public final int mode;
    public final Function3 callback;

    @Override
    public final Object invoke(final Object progress, final Object label){
        final int mode = this.mode;
        // Non-Float progress or a non-String label fails these casts with ClassCastException; null
        // values pass through.
        final Float message = (Float) progress;
        final String phase = (String) label;
        // Mode 0 passes null as the agent, 1 passes AgentId.CLAUDE_CODE and 2 passes
        // AgentId.ANTIGRAVITY. Any other value, such as 3 or -1, passes AgentId.CODEX.
        switch (mode) {
            case 0: {
                this.callback.invoke(message, phase, null);
                return Unit.INSTANCE;
            }
            case 1: {
                AgentId agentId = AgentId.CLAUDE_CODE;
                this.callback.invoke(message, phase, agentId);
                return Unit.INSTANCE;
            }
            case 2: {
                AgentId agentId = AgentId.ANTIGRAVITY;
                this.callback.invoke(message, phase, agentId);
                return Unit.INSTANCE;
            }
            default: {
                AgentId agentId = AgentId.CODEX;
                this.callback.invoke(message, phase, agentId);
                return Unit.INSTANCE;
            }
        }
    }

    public ProviderDispatcher(final Function3 callback, final int mode) {
        super();
        this.mode = mode;
        this.callback = callback;
    }

}
