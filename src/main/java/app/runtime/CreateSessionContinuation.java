/*
 * Resume state for AntigravityBackend.createSession, with three String slots beside result and
 * label.
 */
package app.runtime;

public final class CreateSessionContinuation extends w3.c_2 {
    public String L$0;
    public String L$1;
    public String L$2;
    public Object result;
    public int label;
    public final AntigravityBackend service;

    public CreateSessionContinuation(AntigravityBackend antigravityBackend, u3.d_2 continuation) {
        super(continuation);
        this.service = antigravityBackend;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set in label before createSession runs again with two nulls and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return this.service.createSession(null, null, this);
    }
}
