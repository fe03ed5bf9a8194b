/*
 * Suspend lambda that pairs adb with localhost at a given port by piping a pairing code into adb
 * pair through the NetworkDiscovery client's execute.
 */
package app.runtime;


public final class AdbPairCommand extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function1<Object, Object> {
    public final NetworkDiscovery this$0;
    public final String $code;
    public final int $port;

    /**
     * The argument order is port first, then the discovery object and the code; create must pass
     * them in that order.
     */
    public AdbPairCommand(int i, NetworkDiscovery networkDiscovery, String str, kotlin.coroutines.Continuation continuation) {
        super(1, continuation);
        this.this$0 = networkDiscovery;
        this.$code = str;
        this.$port = i;
    }

    @Override
    public final kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation continuation) {
        return new AdbPairCommand(this.$port, this.this$0, this.$code, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        return ((AdbPairCommand) create((kotlin.coroutines.Continuation) obj)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        // The pairing code is single-quoted for the shell
        StringBuilder sbNewBuilderTwo = new StringBuilder("echo '").append(this.$code.replace("'", "'\\''")).append("' | adb pair localhost:");
        // Port 37000 with code 123456 gives echo '123456' | adb pair localhost:37000; a code a'b
        // is written 'a'\''b', closing the quote, adding an escaped one and reopening.
        sbNewBuilderTwo.append(this.$port);
        // The code reaches adb on its standard input, not on its command line; 30 is execute's
        // second argument.
        return this.this$0.getClient().execute(sbNewBuilderTwo.toString(), 30L);
    }
}
