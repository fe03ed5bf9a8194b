/*
 * Runs one file write as a coroutine body. Each start copies the captured service, directory, file
 * name, new path and content into a fresh instance through create, and invokeSuspend hands them to
 * OpenCodeFileService.writeFile. Nothing in the body suspends, so the write runs to completion
 * within invokeSuspend and the body ends with Unit.
 */
package app.runtime;

import app.ui.OpenCodeFileService;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AuthWriteAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final OpenCodeFileService fileService;
    public final String newFilePath;
    public final String fileName;
    public final String directoryPath;

    public final String content;

    /**
     * invoke builds a new instance through create and runs it at once. The value from
     * invokeSuspend is dropped and Unit is returned, so no result of writeFile reaches the caller,
     * while an exception thrown by it still propagates.
     */
    @Override
    public Object invoke(final Object scope, final Object completion){
        final CoroutineScope coroutineScope = (CoroutineScope) scope;
        final AuthWriteAction action = (AuthWriteAction) this.create(coroutineScope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Continuation create(final Object value, final Continuation continuation) {
        final String newFilePath = this.newFilePath;
        final String content = this.content;
        return new AuthWriteAction(this.fileService, this.directoryPath, this.fileName, newFilePath, content, continuation);
    }

    @Override
    public Object invokeSuspend(final Object result) {
        final Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Object $result = result;
        // A failed incoming Result is rethrown by kotlin.ResultKt.throwOnFailure before any write
        // is attempted.
        kotlin.ResultKt.throwOnFailure($result);
        final String newFilePath = this.newFilePath;
        final String content = this.content;
        this.fileService.writeFile(this.directoryPath, this.fileName, newFilePath, content);
        return Unit.INSTANCE;
    }

    public AuthWriteAction(final OpenCodeFileService fileService, final String directoryPath, final String fileName, final String newFilePath, final String rawContent, final Continuation completion) {
        super(2, completion);
        this.fileService = fileService;
        this.directoryPath = directoryPath;
        this.fileName = fileName;
        this.newFilePath = newFilePath;
        this.content = rawContent;
    }
}
