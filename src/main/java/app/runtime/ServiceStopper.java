/*
 * Coroutine body that signs out the command-session client reached through the controller's agent
 * context, then returns Unit.
 */
package app.runtime;

public final class ServiceStopper extends w3.j implements D3.e_2 {
    public final RuntimeController owner;

    public ServiceStopper(RuntimeController runtimeController, u3.d_2 continuation) {
        super(2, continuation);
        this.owner = runtimeController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ServiceStopper serviceStopper = (ServiceStopper) create((O3.B_2) obj, (u3.d_2) obj2);
        q3.y_2 unitValue = q3.y_2.a;
        // The result of invokeSuspend is dropped and Unit returned, though an exception from
        // signOut still propagates to the caller.
        serviceStopper.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new ServiceStopper(this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        // The agentContext, sessions and client chain is read when the body runs, so it signs out
        // whichever client is current at that moment.
        this.owner.agentContext.sessions.client.signOut();
        return q3.y_2.a;
    }
}
