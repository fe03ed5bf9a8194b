/*
 * Two-argument suspend block that closes the session with a captured id through
 * ClaudeCodeProvider's host.
 */
package app.runtime;

public final class SessionClose extends w3.j implements D3.e_2 {
    public final ClaudeCodeProvider service;
    public final String $sessionId;

    public SessionClose(ClaudeCodeProvider claudeCodeProvider, String str, u3.d_2 continuation) {
        super(2, continuation);
        this.service = claudeCodeProvider;
        this.$sessionId = str;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        // The first argument is dropped; only the session id reaches the new instance.
        return new SessionClose(this.service, this.$sessionId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((SessionClose) create(obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
        // Whatever invokeSuspend returns is discarded and q3.y_2.a is returned.
        return q3.y_2.a;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        // closeSession takes no continuation, so the close runs directly before the block returns.
        this.service.host.closeSession(this.$sessionId);
        return q3.y_2.a;
    }
}
