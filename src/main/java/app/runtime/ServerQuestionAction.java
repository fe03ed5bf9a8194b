/*
 * Coroutine body that applies a reply to a pending request through the owner's host, forwarding
 * the captured request id, PermissionMode and remember flag to applyReply and returning its value.
 */
package app.runtime;

import app.agent.status.PermissionMode;
import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ServerQuestionAction extends SuspendLambda implements Function2 {
    public final String requestId;
    public final PermissionMode mode;
    public final boolean remember;
    public final ClaudeCodeProvider owner;

    public ServerQuestionAction(final ClaudeCodeProvider owner, final String requestId, final PermissionMode mode, final boolean remember, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.requestId = requestId;
        this.mode = mode;
        this.remember = remember;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // create builds a fresh instance with the same owner, request id, mode and remember flag,
        // so every invoke runs on its own continuation.
        return new ServerQuestionAction(owner, requestId, mode, remember, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // invoke casts its first argument to CoroutineScope, so any other type fails with
        // ClassCastException.
        return ((ServerQuestionAction) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        // applyReply runs with no suspension point, so its value is the coroutine's result, and
        // any exception it throws propagates to the caller.
        return owner.host.applyReply(requestId, mode, remember);
    }
}
