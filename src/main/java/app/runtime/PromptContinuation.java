/*
 * Holds the state of a suspended AntigravityBackend.sendMessage call: model, workspace, session
 * record, prompt request, backend, session id, a step counter, the latest resume value and the
 * label.
 */
package app.runtime;

import com.dalvaro.andcode.core.api.PromptRequest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PromptContinuation extends ContinuationImpl {

    public final AntigravityBackend provider;

    public String model;
    public String workspace;
    public SessionRecord session;
    public PromptRequest request;
    public AntigravityBackend backend;

    public String sessionId;
    public int step;

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters sendMessage with two null arguments and this
        // object.
        this.label = this.label | 0x80000000;
        return this.provider.sendMessage(null, null, this);
    }


    public PromptContinuation(final AntigravityBackend provider, final Continuation completion) {
        super(completion);
        this.provider = provider;
    }

}
