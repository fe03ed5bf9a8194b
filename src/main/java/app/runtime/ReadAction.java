/*
 * Reads one key from the owner's storage as a coroutine body and returns whatever storage.get
 * yields. Each start copies the owner and key into a new instance through create.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReadAction extends SuspendLambda implements Function2 {

    public final ClaudeCodeProvider owner;
    public final String key;

    @Override
    public Object invoke(final Object scope, final Object completion){
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        final ReadAction action = (ReadAction) this.create(coroutineScope, (Continuation) completion);
        // The read value is returned to the caller rather than replaced by Unit.
        final Object outcome = action.invokeSuspend(Unit.INSTANCE);
        return outcome;

    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {

        return new ReadAction(this.owner, this.key, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        // The resume result is checked with AppScreens.throwIfFailed before storage is read.
        AppScreens.throwIfFailed($result);
        return this.owner.storage.get(this.key);
    }


    public ReadAction(final ClaudeCodeProvider owner, final String key, final Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.key = key;
    }
}
