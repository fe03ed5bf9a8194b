/*
 * Coroutine body that builds a RuntimeStateLoader from the client and 2, has the client's runner
 * run it through runWith, and returns the outcome as a Boolean.
 */
package app.runtime;

public final class IsEnabledQuery extends w3.j implements D3.e_2 {
    public final CodexClient client;

    public IsEnabledQuery(CodexClient codexClient, u3.d_2 continuation) {
        super(2, continuation);
        this.client = codexClient;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke creates a fresh instance through create and runs it with Unit.
        return ((IsEnabledQuery) create((O3.B_2) obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new IsEnabledQuery(this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        app.settings3.D1_2.K(obj);
        CodexClient codexClient = this.client;
        RuntimeStateLoader stateLoader = new RuntimeStateLoader(codexClient, 2);
        // The runner's result is cast to Boolean and unboxed, so a null result throws
        // NullPointerException and a non-Boolean throws ClassCastException instead of returning.
        return Boolean.valueOf(((Boolean) codexClient.runner.runWith(stateLoader)).booleanValue());
    }
}
