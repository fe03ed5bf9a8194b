/*
 * Removes a key/value entry through the owner's store.remove as a coroutine body. Each start
 * copies the owner, key and value into a fresh instance through create, and the body ends with
 * Unit.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RemoveAction extends SuspendLambda implements Function2 {

    public final AntigravityBackend owner;
    public final String value;
    public final String key;

    /**
     * Unit is returned whatever remove yields, so callers learn of problems only through
     * exceptions.
     */
    @Override
    public Object invoke(final Object scope, final Object completion) {
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        final RemoveAction action = (RemoveAction) this.create(coroutineScope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {
        // Key goes before value here, which is the constructor's order, even though the fields
        // declare value first.
        return new RemoveAction(this.owner, this.key, this.value, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        // The resume result is checked with AppScreens.throwIfFailed before the store is changed.
        AppScreens.throwIfFailed($result);
        this.owner.store.remove(this.key, this.value);
        return Unit.INSTANCE;
    }

    public RemoveAction(final AntigravityBackend owner, final String key, final String rawValue, final Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.key = key;
        this.value = rawValue;
    }
}
