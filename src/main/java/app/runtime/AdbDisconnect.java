/*
 * Suspend lambda that has NetworkDiscovery's client run a plain adb disconnect and returns
 * whatever execute gives back.
 */
package app.runtime;

public final class AdbDisconnect extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function1<Object, Object> {
    public final NetworkDiscovery this$0;

    public AdbDisconnect(NetworkDiscovery networkDiscovery, kotlin.coroutines.Continuation continuation) {
        super(1, continuation);
        this.this$0 = networkDiscovery;
    }

    @Override
    public final kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation continuation) {
        // A new instance per run keeps each call's frame apart.
        return new AdbDisconnect(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        // Runs the new copy at once, resuming it with Unit.
        return ((AdbDisconnect) create((kotlin.coroutines.Continuation) obj)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure carried by the resume value before running anything.
        kotlin.ResultKt.throwOnFailure(result);
        // No host is named, so the command is not tied to a port; execute gets 10 as its second
        // argument, where connect and pair pass 30.
        return this.this$0.getClient().execute("adb disconnect", 10L);
    }
}
