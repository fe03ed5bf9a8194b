/*
 * Resumption object for AntigravityBackend.probeHealth: invokeSuspend stores the resumed value,
 * sets the sign bit of state and re-enters probeHealth with itself.
 */
package app.runtime;

public final class ProbeContinuation extends w3.c_2 {
    public Object result;

    public int state;
    public final AntigravityBackend owner;

    public ProbeContinuation(AntigravityBackend antigravityBackend, u3.d_2 continuation) {
        super(continuation);
        this.owner = antigravityBackend;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        Object probeHealth = this.owner.probeHealth(this);
        // A value returned without suspending is wrapped in a new q3.l_2; the suspended marker
        // goes back unwrapped so the caller sees the suspension.
        if (probeHealth != v3.a_2.COROUTINE_SUSPENDED) {
            return new q3.l_2(probeHealth);
        }
        return probeHealth;
    }
}
