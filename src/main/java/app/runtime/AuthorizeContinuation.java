/*
 * Resumption object for CodexProvider.authorizeProvider: invokeSuspend saves the resumed value,
 * sets the sign bit of state, and calls authorizeProvider again with null, 0, null and itself.
 */
package app.runtime;

public final class AuthorizeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CodexProvider client0;
    public Object result;

    public int state;
    public final CodexProvider owner;

    public AuthorizeContinuation(CodexProvider codexProvider, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = codexProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.authorizeProvider(null, 0, null, this);
    }
}
