package app.runtime;

/**
 * Runs adb connect against localhost on the captured port, with a limit of 30.
 */
public final class AdbConnect extends w3.j implements D3.c_2 {
    public final int $port;
    public final NetworkDiscovery this$0;

    public AdbConnect(NetworkDiscovery networkDiscovery, int i, u3.d_2 continuation) {
        this.this$0 = networkDiscovery;
        this.$port = i;
        super(1, continuation);
    }

    @Override
    public final u3.d_2 create(u3.d_2 continuation) {
        return new AdbConnect(this.this$0, this.$port, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        return ((AdbConnect) create((u3.d_2) obj)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        // The port is an int, so it goes into the command unquoted, unlike the pairing code.
        return this.this$0.client.execute("adb connect localhost:" + this.$port, 30L);
    }
}
