/*
 * Stores one key/value pair through the owner's storage.put as a coroutine body and returns
 * whatever put returns.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ConnectAction extends SuspendLambda implements Function2 {

    public final AntigravityBackend owner;
    public final String value;
    public final String key;

    @Override
    public Object invoke(final Object scope, final Object completion){
        final ConnectAction action = (ConnectAction) this.create((CoroutineScope) scope, (Continuation) completion);
        final Object outcome = action.invokeSuspend(Unit.INSTANCE);
        return outcome;
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {
        // Arguments go key then value, which is the constructor's order; the fields declare value
        // first, so following the field order here would swap them.
        return new ConnectAction(this.owner, this.key, this.value, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object $result = result;
        final Object coroutineResult = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume result is checked with AppScreens.throwIfFailed before storage is written.
        AppScreens.throwIfFailed($result);
        return  this.owner.storage.put(this.key, this.value);
    }

    public ConnectAction(final AntigravityBackend owner, final String key, final String rawValue, final Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.key = key;
        this.value = rawValue;
    }

}
