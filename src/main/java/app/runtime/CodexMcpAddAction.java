/*
 * Adds an MCP server by name through McpClientSession.add and turns a non-zero exit code into an
 * exception. The add result is read as a LocalRuntimeCommandResult. On success the body ends with
 * Unit; on failure the command output becomes the exception message.
 */
package app.runtime;

import andcode.support.StringUtils;
import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CodexMcpAddAction extends SuspendLambda implements Function2 {

    public final McpClientSession manager;
    public final String serverName;

    /**
     * The value of invokeSuspend is discarded and Unit is returned, so a failure shows up only as
     * a thrown exception.
     */
    @Override
    public Object invoke(final Object scope, final Object completion) {
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        final CodexMcpAddAction action = (CodexMcpAddAction) this.create(coroutineScope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {

        return new CodexMcpAddAction(this.manager, this.serverName, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        AppScreens.throwIfFailed($result);
        final Object result2 = this.manager.add(this.serverName);
        // Example: exitCode 1 with output "  \n" trims to an empty string, which counts as blank,
        // so the fixed fallback message is used instead. exitCode 0 skips this block entirely.
        if (!(((LocalRuntimeCommandResult) result2).exitCode == 0)) {
            Object result3 = ((LocalRuntimeCommandResult) result2).output;
            result3 =  StringUtils.trim((java.lang.CharSequence) result3).toString();
            if (StringUtils.isBlank((java.lang.CharSequence) result3)) {
                result3 = "codex mcp add failed";
            }
            // The IllegalStateException escapes to whoever awaits this coroutine.
            throw new java.lang.IllegalStateException(result3.toString());
        }
        return Unit.INSTANCE;
    }

    public CodexMcpAddAction(final McpClientSession manager, final String serverName, final Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.serverName = serverName;
    }
}
