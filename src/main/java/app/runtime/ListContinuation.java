/*
 * Holds the state of a suspended ClaudeCodeProvider.listProjects call: an ArrayList of projects,
 * the latest resume value and the label.
 */
package app.runtime;

import java.util.ArrayList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListContinuation extends ContinuationImpl {

    public final ClaudeCodeProvider owner;

    public ArrayList projects;
    public Object value;

    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.value = result;
        // Sets the sign bit of label, then re-enters listProjects with this object alone.
        this.label = this.label | 0x80000000;
        return this.owner.listProjects(this);
    }


    public ListContinuation(final ClaudeCodeProvider owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

}
