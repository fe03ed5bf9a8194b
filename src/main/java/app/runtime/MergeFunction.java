/*
 * Four-argument coroutine lambda that combines a controller state, an auth state and an agent mode
 * into one new AntigravityControllerState. Each invoke puts the three inputs in a fresh instance
 * and runs it straight away, so concurrent calls never share fields.
 */
package app.runtime;

public final class MergeFunction extends w3.j implements D3.g_2 {
    public AntigravityControllerState config;
    public AuthState installer;
    public AgentMode state;

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AntigravityControllerState antigravityControllerState = (AntigravityControllerState) obj;
        AuthState authState = (AuthState) obj2;
        AgentMode agentMode = (AgentMode) obj3;
        u3.d_2 continuation = (u3.d_2) obj4;
        MergeFunction mergeFunction = new MergeFunction(4, continuation);
        mergeFunction.config = antigravityControllerState;
        mergeFunction.installer = authState;
        mergeFunction.state = agentMode;
        return mergeFunction.invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        // The result is copied from config with the given auth state and agent mode passed in,
        // alongside the fixed values false, three nulls and 15.
        return AntigravityControllerState.copy(this.config, false, null, null, null, this.installer, this.state, 15);
    }

    public MergeFunction(int i, u3.d_2 continuation) {
        super(i, continuation);
    }
}
