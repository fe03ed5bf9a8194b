/*
 * Runs a callback with the agent's name and then writes a reset value into a shared state holder.
 * Kind 0 writes Boolean.FALSE; any other kind writes null.
 */
package app.chat;

import app.runtime.ChatAgent;

public final class ClearTextAction implements D3.a_2 {
    public final D3.c_2 callback;
    public final ChatAgent agent;
    public final R.X_2 state;
    public final int kind;

    public ClearTextAction(D3.c_2 callback, ChatAgent agent, R.X_2 state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.agent = agent;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // The callback always runs before the state write, so it still sees the state as it was.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.agent.name);
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
            default:
                this.callback.invoke(this.agent.name);
                this.state.setValue(null);
                return q3.y_2.a;
        }
    }
}
