/*
 * Holds the state of a suspended ProviderService.resume call. It re-enters that call with itself
 * and wraps any finished value in a kotlin.Result.
 */
package app.runtime;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProviderFlowContinuation extends ContinuationImpl {

    public final ProviderService deployChat;

    public Object result;
    public ProviderService service;

    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        this.label = this.label | 0x80000000;
        final Object deployChatResult = this.deployChat.resume(this);
        // If resume suspends, the suspension marker is passed up unwrapped so the caller also
        // suspends; only a completed value is boxed in a Result.
        if (deployChatResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return deployChatResult;
        }
        return new Result(deployChatResult);
    }


    public ProviderFlowContinuation(final ProviderService deployChat, final Continuation completion) {
        super(completion);
        this.deployChat = deployChat;
    }

}
