/*
 * Resumes a suspended collect call on a MappingCollector. It stores the resumed value, sets a flag
 * bit in resumeState, and calls back into the owner's collect with itself as the continuation.
 */
package app.chat;

import app.coroutines.MappingCollector;

public final class ContinuationState extends w3.c_2 {
    /**
     * Holds the value handed to invokeSuspend so the owner's collect can read it on re-entry.
     */
    public Object result;
    public int resumeState;
    public final MappingCollector owner;

    public ContinuationState(MappingCollector owner, u3.d_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // mark the state machine as resumed
        this.resumeState |= Integer.MIN_VALUE;
        // The first argument is passed as null. The owner is expected to work from its saved state
        // in this object.
        return this.owner.collect(null, this);
    }
}
