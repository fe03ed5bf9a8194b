/*
 * Reads a file's text through OpenCodeFileService.readFileText as a coroutine body, using the
 * captured uri and encoding, and returns that text. Each start copies the service, uri and
 * encoding into a new instance through create.
 */
package app.runtime;

import app.ui.OpenCodeFileService;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class InstallAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final OpenCodeFileService fileService;
    public final String uri;

    /**
     * Passed to readFileText unchanged, alongside the uri.
     */
    public final String encoding;

    @Override
    public Object invoke(final Object scope, final Object completion){
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        final InstallAction action = (InstallAction) this.create(coroutineScope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        // The value of invokeSuspend, which is the text that was read, is returned to the caller.
        final Object outcome = action.invokeSuspend(unit);
        return outcome;
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {
        return new InstallAction(this.fileService, this.uri, this.encoding, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        // A failed resume result is rethrown by kotlin.ResultKt.throwOnFailure before the file is
        // read.
        kotlin.ResultKt.throwOnFailure($result);
        final String uri = this.uri;
        final String encoding = this.encoding;
        return this.fileService.readFileText(uri, encoding);
    }


    public InstallAction(final OpenCodeFileService fileService, final String uri, final String encoding, final Continuation completion) {
        super(2, completion);
        this.fileService = fileService;
        this.uri = uri;
        this.encoding = encoding;
    }
}
