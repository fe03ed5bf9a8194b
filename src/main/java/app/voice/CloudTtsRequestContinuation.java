/*
 * State object for CloudTtsEngine.executeRequest: when resumed, it stores the result and calls
 * executeRequest again with itself.
 */
package app.voice;

public final class CloudTtsRequestContinuation extends w3.c_2 {
    public CloudTtsEngine owner;
    public Object result;
    public int stateFlags;
    public final CloudTtsEngine owner2;

    public CloudTtsRequestContinuation(CloudTtsEngine cloudTtsEngine, u3.d_2 p2) {
        super(p2);
        this.owner2 = cloudTtsEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only bit 31 of stateFlags; the lower bits keep their value.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner2.executeRequest(null, 0L, this);
    }
}
