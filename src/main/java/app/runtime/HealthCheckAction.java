/*
 * Checks whether the host reports an installed version, publishes the matching install state, and
 * returns the result as an OpenCodeHealth. The version comes from ClaudeCodeHost.installedVersion.
 * A non-blank value yields Connected; null or blank yields Unavailable with the not-installed
 * message.
 */
package app.runtime;

import app.agent.status.Connected;
import app.agent.status.Unavailable;
import app.settings3.AppScreens;
import andcode.support.StringUtils;
import com.dalvaro.andcode.core.api.OpenCodeHealth;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class HealthCheckAction extends SuspendLambda implements Function2 {

    public final ClaudeCodeProvider owner;

    /**
     * Returns the OpenCodeHealth built by invokeSuspend.
     */
    @Override
    public Object invoke(final Object scope, final Object completion){
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        final HealthCheckAction action = (HealthCheckAction) this.create(coroutineScope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        final Object outcome = action.invokeSuspend(unit);
        return outcome;
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {
        return new HealthCheckAction(this.owner, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        AppScreens.throwIfFailed($result);

        final ClaudeCodeProvider provider = this.owner;
        final ClaudeCodeHost host = provider.host;
        final String version = host.installedVersion();

        Object state;
        if (version != null && !StringUtils.isBlank(version)) {
            state = new Connected(version);
        } else {
            final String it = "Claude Code is not installed";
            state = new Unavailable(it);
        }
        final Object newState = state;
        // installState is set before the health value is returned, so observers see the new state
        // even if the caller ignores the return value.
        provider.installState.setValue(newState);
        // Example: version "1.2" gives (true, "1.2") and null gives (false, ""). A blank "  "
        // gives false but keeps "  " as the version text, because only null is replaced.
        return new OpenCodeHealth(!(version == null || StringUtils.isBlank(version)), version != null ? version : "");
    }

    public HealthCheckAction(final ClaudeCodeProvider owner, final Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }
}
