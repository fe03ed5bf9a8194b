/*
 * Coroutine body that lists MCP servers. It runs /usr/bin/claude mcp list through the owner's host
 * in the provider's working directory, normalizes the output and passes it through a K3 helper
 * chain. Entries are turned into servers by DefaultInstance.parseLine.
 */
package app.runtime;

import andcode.support.StringUtils;
import app.dispatch.CallSiteAdapter;
import app.settings3.AppScreens;
import app.ui.MappingFunction;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class McpServerListing extends SuspendLambda implements Function2 {

    public final ClaudeCodeProvider owner;

    public McpServerListing(final ClaudeCodeProvider owner, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        return new McpServerListing(owner, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        return ((McpServerListing) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        final DefaultInstance companion = DefaultInstance.INSTANCE;
        // The 2>&1 merges stderr into the captured text, so error output also reaches the parser.
        final String runCommand = owner.host.runCommand(120L, ClaudeCodeProvider.workingDir(owner), "/usr/bin/claude mcp list 2>&1");
        // A null result from runCommand is replaced by an empty string before normalizing, so the
        // chain below never receives null.
        final K3.v_2 splitLines = K3.o_2.E0(StringUtils.normalize(runCommand == null ? "" : runCommand), StringTrimmerB.instance);
        final MappingFunction indexedSequence = new MappingFunction(29);
        // Items reach a CallSiteAdapter bound to DefaultInstance.parseLine, whose descriptor takes
        // a String and returns an McpServer; the chain's value is returned directly with no
        // suspension point.
        return K3.o_2.H0(K3.o_2.F0(new K3.i_2(splitLines, true, indexedSequence), new CallSiteAdapter(1, companion, DefaultInstance.class, "parseLine", "parseLine(Ljava/lang/String;)Lcom/dalvaro/andcode/core/api/McpServer;", 0, 19)));
    }
}
