/*
 * Coroutine body that looks up a token in the owner's storage for the captured scope and key and
 * returns the result of lookupToken as the coroutine's value.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ServerTokenLookup extends SuspendLambda implements Function2 {
    public final String scope;
    public final String key;
    public final ClaudeCodeProvider owner;

    public ServerTokenLookup(final ClaudeCodeProvider owner, final String scope, final String key, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.scope = scope;
        this.key = key;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // create builds a fresh instance carrying the same owner, scope and key, so every invoke
        // runs on its own continuation.
        return new ServerTokenLookup(owner, scope, key, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // invoke casts its first argument to CoroutineScope, so any other type fails with
        // ClassCastException.
        return ((ServerTokenLookup) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        // The lookup runs with no suspension point, so its value, null included, is returned as is
        // and the suspended marker is never produced.
        return owner.storage.lookupToken(scope, key);
    }
}
