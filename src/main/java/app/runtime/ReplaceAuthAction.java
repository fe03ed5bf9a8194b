/*
 * Writes the captured pair through the provider's storage.put as a coroutine body and returns what
 * put returns. authJson is the first argument and systemPrompt the second.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReplaceAuthAction extends SuspendLambda implements Function2 {

    public final CodexProvider systemPrompts;
    public final String systemPrompt;
    public final String authJson;

    @Override
    public Object invoke(final Object scope, final Object completion) {
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Builds a fresh instance through create and returns its invokeSuspend value directly.
        return  ((ReplaceAuthAction) this.create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {
        // Arguments follow the constructor's order, authJson then systemPrompt, which differs from
        // the field order; swapping them would change which string storage receives first.
        return new ReplaceAuthAction(this.systemPrompts, this.authJson, this.systemPrompt, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        // The resume result is checked with AppScreens.throwIfFailed before storage is written.
        AppScreens.throwIfFailed($result);
        return this.systemPrompts.storage.put(this.authJson, this.systemPrompt);
    }

    public ReplaceAuthAction(final CodexProvider systemPrompts, final String authJson, final String systemPrompt, final Continuation completion) {
        super(2, completion);
        this.systemPrompts = systemPrompts;
        this.authJson = authJson;
        this.systemPrompt = systemPrompt;
    }
}
