/*
 * Coroutine body that stops the owner's server, if one is set, and then rejects a config file that
 * exists but fails FileTextReader.isValidText. In that case it throws IllegalArgumentException
 * carrying owner.reason's description, and otherwise it completes with Unit.
 */
package app.runtime;

import app.files.FileTextReader;
import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ConfigDeleteAction extends SuspendLambda implements Function2 {
    public final LocalRuntimeManager owner;

    public ConfigDeleteAction(final LocalRuntimeManager owner, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // Each create builds a new instance bound to the same owner, so the body runs once per
        // continuation.
        return new ConfigDeleteAction(owner, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        return ((ConfigDeleteAction) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        // The stop happens before the file check, so a failing check still leaves the server
        // stopped; a null server goes straight to the check.
        if (owner.server != null) owner.server.stop();
        // A missing file passes; only an existing file whose text is not valid throws.
        if (owner.file.exists() && !FileTextReader.isValidText(owner.file)) {
            throw new IllegalArgumentException(owner.reason.describe().toString());
        }
        return Unit.INSTANCE;
    }
}
