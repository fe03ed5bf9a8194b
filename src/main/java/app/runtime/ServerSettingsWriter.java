/*
 * Coroutine body that writes one value through the Codex provider's storage, passing the captured
 * type, name, key and value to writeFile and completing with Unit.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ServerSettingsWriter extends SuspendLambda implements Function2 {

    public final CodexProvider owner;
    public final String type;
    public final String name;
    public final String key;
    public final String value;

    public ServerSettingsWriter(final CodexProvider owner, final String type, final String name, final String key, final String value, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.type = type;
        this.name = name;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // create builds a fresh instance with the same owner and four strings, so every invoke
        // runs on its own continuation.
        return new ServerSettingsWriter(owner, type, name, key, value, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // invoke casts its first argument to CoroutineScope, so any other type fails with
        // ClassCastException before the body runs.
        return ((ServerSettingsWriter) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        // writeFile runs with no suspension point; its return value is discarded, and the body
        // reports Unit whatever it returns, while an exception from it propagates.
        owner.storage.writeFile(type, name, key, value);
        return Unit.INSTANCE;
    }
}
