/*
 * Resume state for CodexProvider.checkHealth.
 */
package app.runtime;

public final class ConfigHealthContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final CodexProvider owner;

    public ConfigHealthContinuation(CodexProvider codexProvider, u3.d_2 continuation) {
        super(continuation);
        this.owner = codexProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object objCheckHealth = this.owner.checkHealth(this);
        // A value that comes back without suspending is wrapped in q3.l_2; COROUTINE_SUSPENDED
        // itself passes through unwrapped so the caller still sees the suspension.
        return objCheckHealth == v3.a_2.COROUTINE_SUSPENDED ? objCheckHealth : new q3.l_2(objCheckHealth);
    }
}
