/*
 * Suspend lambda, built with a NetworkDiscovery and a port, that has the discovery's client run an
 * adb connect to that port on localhost and returns the client's result.
 */
package app.runtime;

public final class AdbConnect extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int $port;
    public final NetworkDiscovery this$0;

    public AdbConnect(NetworkDiscovery networkDiscovery, int i, kotlin.coroutines.Continuation continuation) {
        super(1, continuation);
        this.this$0 = networkDiscovery;
        this.$port = i;
    }

    @Override
    public final kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation continuation) {
        // Copies the two captured values into a new instance so each run gets its own frame.
        return new AdbConnect(this.this$0, this.$port, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        // Builds that copy from the continuation and runs it straight away with Unit as the resume
        // value.
        return ((AdbConnect) create((kotlin.coroutines.Continuation) obj)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the value it was resumed with holds one.
        kotlin.ResultKt.throwOnFailure(result);
        // Port 5555 gives "adb connect localhost:5555"; 30 is passed as execute's second argument.
        return this.this$0.getClient().execute("adb connect localhost:" + this.$port, 30L);
    }
}
