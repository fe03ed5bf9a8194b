/*
 * State object for CloudTtsEngine.playAudio: it keeps fields for that call and, when resumed,
 * stores the result and calls playAudio again with itself.
 */
package app.voice;

public final class CloudTtsPlayContinuation extends w3.c_2 {
    public Object arg;
    public D3.a_2 callback;
    public long delay;
    public Object result;
    public int stateFlags;
    public final CloudTtsEngine owner;

    public CloudTtsPlayContinuation(CloudTtsEngine cloudTtsEngine, u3.d_2 p2) {
        super(p2);
        this.owner = cloudTtsEngine;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // OR with Integer.MIN_VALUE sets only bit 31 and leaves the lower bits of stateFlags as
        // they were.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.playAudio(null, 0L, null, this);
    }
}
