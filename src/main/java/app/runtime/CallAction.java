/*
 * Wraps one call to the owner's storage.call, with a key, a value and an optional limit, as a
 * coroutine body and returns whatever storage.call returns. create copies the captured owner, key,
 * value and limit into a new instance bound to the given continuation.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CallAction extends SuspendLambda implements Function2 {

    public final ClaudeCodeProvider owner;
    public final String value;
    public final String key;

    /**
     * Boxed, so it can be null; it is passed to storage.call unchanged.
     */
    public final Integer limit;

    @Override
    public Object invoke(final Object scope, final Object completion){
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        final CallAction action = (CallAction) this.create(coroutineScope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        final Object outcome = action.invokeSuspend(unit);
        return outcome;
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {
        // Key goes before value here, matching the constructor; the fields declare value first, so
        // following the field order would silently swap the two strings.
        return new CallAction(this.owner, this.key, this.value, this.limit, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        // The resume result is checked with AppScreens.throwIfFailed before storage is touched.
        AppScreens.throwIfFailed($result);
        return this.owner.storage.call(this.key, this.value, this.limit);
    }

    public CallAction(final ClaudeCodeProvider owner, final String key, final String rawValue, final Integer limit, final Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.key = key;
        this.value = rawValue;
        this.limit = limit;
    }
}
