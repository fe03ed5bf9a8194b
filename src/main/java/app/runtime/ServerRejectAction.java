/*
 * Coroutine body that rejects a pending request through the owner's host, calling applyReply with
 * the captured request id and PermissionMode.REJECT and returning its value.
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

public final class ServerRejectAction extends SuspendLambda implements Function2 {
    public final String requestId;
    public final ClaudeCodeProvider owner;

    public ServerRejectAction(final ClaudeCodeProvider owner, final String requestId, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // create builds a fresh instance with the same owner and request id, so every invoke runs
        // on its own continuation.
        return new ServerRejectAction(owner, requestId, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        return ((ServerRejectAction) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        // The remember flag is always false here, unlike ServerQuestionAction, which forwards a
        // caller-chosen flag; the call has no suspension point.
        return owner.host.applyReply(requestId, PermissionMode.REJECT, false);
    }
}
