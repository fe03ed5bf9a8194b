package app.runtime;

import app.opencode.util.CodecHelpers;

/**
 * Pairs over adb by echoing the code into adb pair for localhost on the captured port, with a
 * limit of 30.
 */
public final class AdbPairCommand extends w3.j implements D3.c_2 {
    public final NetworkDiscovery this$0;
    public final String $code;
    public final int $port;

    /**
     * The constructor takes the port first, not in field order. create passes the arguments in
     * that same order.
     */
    public AdbPairCommand(int i, NetworkDiscovery networkDiscovery, String str, u3.d_2 continuation) {
        this.this$0 = networkDiscovery;
        this.$code = str;
        this.$port = i;
        super(1, continuation);
    }

    @Override
    public final u3.d_2 create(u3.d_2 continuation) {
        return new AdbPairCommand(this.$port, this.this$0, this.$code, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        return ((AdbPairCommand) create((u3.d_2) obj)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        // The pairing code is single-quoted for the shell
        StringBuilder sbNewBuilderTwo = CodecHelpers.newBuilderTwo("echo '", L3.y_2.V(this.$code, "'", "'\\''"), "' | adb pair localhost:");
        sbNewBuilderTwo.append(this.$port);
        return this.this$0.client.execute(sbNewBuilderTwo.toString(), 30L);
    }
}
