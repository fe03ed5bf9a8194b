/*
 * Resumption object for CodexProvider.addMcpServer: invokeSuspend keeps the resumed value in
 * result, sets the sign bit of state, and re-enters addMcpServer with null and this continuation.
 */
package app.runtime;

public final class AddServerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object server;
    public String name;
    public Object result;

    public int state;
    public final CodexProvider owner;

    public AddServerContinuation(CodexProvider codexProvider, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = codexProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.addMcpServer(null, this);
    }
}
