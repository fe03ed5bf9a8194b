/*
 * Resumption object for AntigravityBackend.getSessionInfo: invokeSuspend stores the resumed value,
 * sets the sign bit of state and calls getSessionInfo with null and itself.
 */
package app.runtime;

public final class ProcessContinuation extends w3.c_2 {
    public Object result;

    public int state;
    public final AntigravityBackend owner;

    public ProcessContinuation(AntigravityBackend antigravityBackend, u3.d_2 continuation) {
        super(continuation);
        this.owner = antigravityBackend;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.getSessionInfo(null, this);
    }
}
