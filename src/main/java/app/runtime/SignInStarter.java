/*
 * Coroutine body that starts sign-in on the command-session client and, if that throws, gives the
 * client's stateFlow a Failed state built from the error message. Errors from signIn are caught
 * here rather than thrown, and the body returns Unit either way.
 */
package app.runtime;

public final class SignInStarter extends w3.j implements D3.e_2 {

    public Object scope;

    public final RuntimeController owner;

    public SignInStarter(RuntimeController runtimeController, u3.d_2 continuation) {
        super(2, continuation);
        this.owner = runtimeController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SignInStarter signInStarter = (SignInStarter) create((O3.B_2) obj, (u3.d_2) obj2);
        q3.y_2 unitValue = q3.y_2.a;
        // invoke discards the body's result and returns Unit.
        signInStarter.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        SignInStarter signInStarter = new SignInStarter(this.owner, continuation);
        // The receiver scope is kept in scope for invokeSuspend to read.
        signInStarter.scope = obj;
        return signInStarter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        O3.B_2 scope = (O3.B_2) this.scope;
        RuntimeController runtimeController = this.owner;
        try {
            // The return value of signIn is kept only to detect a failure; on success nothing more
            // is done.
            obj = runtimeController.agentContext.sessions.client.signIn();
        } catch (Throwable th) {
            obj = app.settings3.D1_2.t(th);
        }
        Throwable exceptionOrNull = q3.l_2.a(obj);
        if (exceptionOrNull != null) {
            // The client is read again from the controller, so the Failed state goes to the
            // current client.
            CommandSession client = runtimeController.agentContext.sessions.client;
            String message = exceptionOrNull.getMessage();
            // A throwable without a message still yields readable text; a bare
            // NullPointerException, for example, produces Failed with Unable to start sign-in.
            if (message == null) {
                message = "Unable to start sign-in";
            }
            Failed failed = new Failed(message, "");
            R3.a0_2 stateFlow = client.stateFlow;
            stateFlow.m(null, failed);
        }
        return q3.y_2.a;
    }
}
