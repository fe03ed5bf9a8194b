/*
 * Coroutine body that passes a captured name, file, text, limit, entries map and callback to
 * ServerConfigStore.save and then completes with Unit.
 */
package app.runtime;

import andcode.support.AppDispatchers;
import app.settings3.AppScreens;
import java.io.File;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ServerConfigSaveAction extends SuspendLambda implements Function2 {
    public final ServerConfigStore owner;
    public final String name;
    public final File file;
    public final String text;
    /**
     * Declared as a boxed Long, so null is allowed here and is forwarded to save as is.
     */
    public final Long limit;
    public final Map entries;
    public final D3.c_2 callback;

    public ServerConfigSaveAction(final ServerConfigStore owner, final String name, final File file, final String text, final Long limit, final Map entries, final D3.c_2 callback, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.name = name;
        this.file = file;
        this.text = text;
        this.limit = limit;
        this.entries = entries;
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // create copies every captured argument into a fresh instance, so each run of the body
        // sees the same inputs.
        return new ServerConfigSaveAction(owner, name, file, text, limit, entries, callback, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // invoke casts its first argument to CoroutineScope, so any other type fails with
        // ClassCastException before the body runs.
        return ((ServerConfigSaveAction) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        final AppDispatchers dispatchers = ServerConfigStore.dispatchers;
        // save runs directly inside the body with no suspension point, so the body never returns
        // the suspended marker, and any exception from save propagates to the caller.
        owner.save(name, file, text, limit, entries, callback);
        return Unit.INSTANCE;
    }
}
