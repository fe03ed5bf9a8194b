package app.runtime;

public final class AdbStateQuery extends w3.j implements D3.c_2 {
    public final NetworkDiscovery discovery;

    public AdbStateQuery(NetworkDiscovery networkDiscovery, u3.d_2 continuation) {
        super(1, continuation);
        this.discovery = networkDiscovery;
    }

    @Override
    public final Object invoke(Object obj) {
        return ((AdbStateQuery) create((u3.d_2) obj)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final u3.d_2 create(u3.d_2 continuation) {
        return new AdbStateQuery(this.discovery, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        // Runs the command through the discovery client with argument 10 and returns the result
        // unchanged.
        return this.discovery.client.execute("adb get-state", 10L);
    }
}
