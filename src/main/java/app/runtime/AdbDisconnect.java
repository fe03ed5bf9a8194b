package app.runtime;

/**
 * Runs adb disconnect with no address, which drops every connected device, not only localhost. Its
 * limit is 10, against connect's 30.
 */
public final class AdbDisconnect extends w3.j implements D3.c_2 {
    public final NetworkDiscovery this$0;

    public AdbDisconnect(NetworkDiscovery networkDiscovery, u3.d_2 continuation) {
        this.this$0 = networkDiscovery;
        super(1, continuation);
    }

    @Override
    public final u3.d_2 create(u3.d_2 continuation) {
        return new AdbDisconnect(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        return ((AdbDisconnect) create((u3.d_2) obj)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        return this.this$0.client.execute("adb disconnect", 10L);
    }
}
