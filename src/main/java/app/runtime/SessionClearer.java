/*
 * Coroutine body that stops the store's LocalOpenCodeServer when one is set. It returns Unit after
 * stopping and null when the store has no server, so a caller can tell the two cases apart.
 */
package app.runtime;

public final class SessionClearer extends w3.j implements D3.e_2 {
    public final ConfigStore store;

    public SessionClearer(ConfigStore configStore, u3.d_2 continuation) {
        super(2, continuation);
        this.store = configStore;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SessionClearer) create((O3.B_2) obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new SessionClearer(this.store, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        // The field is read once into a local, so the null check and stop act on the same object
        // even if the field is reassigned meanwhile.
        LocalOpenCodeServer localOpenCodeServer = this.store.server;
        q3.y_2 unitValue;
        if (localOpenCodeServer != null) {
            localOpenCodeServer.stop();
            unitValue = q3.y_2.a;
        } else {
            unitValue = null;
        }
        return unitValue;
    }
}
