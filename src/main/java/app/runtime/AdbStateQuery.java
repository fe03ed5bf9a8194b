/*
 * A one-argument suspend lambda that runs the shell command "adb get-state" through the
 * discovery's client, passing 10L as the second argument, and returns whatever execute returns.
 */
package app.runtime;

public final class AdbStateQuery extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function1<Object, Object> {
    public final NetworkDiscovery discovery;

    public AdbStateQuery(NetworkDiscovery networkDiscovery, kotlin.coroutines.Continuation continuation) {
        super(1, continuation);
        this.discovery = networkDiscovery;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each invoke builds a fresh copy bound to the given continuation through create and runs
        // it with Unit, so no state carries over between calls.
        return ((AdbStateQuery) create((kotlin.coroutines.Continuation) obj)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation continuation) {
        return new AdbStateQuery(this.discovery, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the incoming value is a failed Result, this throws before the command is run.
        kotlin.ResultKt.throwOnFailure(obj);
        return this.discovery.getClient().execute("adb get-state", 10L);
    }
}
