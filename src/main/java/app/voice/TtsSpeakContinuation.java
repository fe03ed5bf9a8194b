/*
 * State object for TtsEngine.waitUntilReady: when resumed it stores the result and calls
 * waitUntilReady again with itself.
 */
package app.voice;

public final class TtsSpeakContinuation extends w3.c_2 {
    public Object result;
    public int stateFlags;
    public final TtsEngine service;

    public TtsSpeakContinuation(TtsEngine ttsEngine, u3.d_2 p2) {
        super(p2);
        this.service = ttsEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only bit 31 of stateFlags; the lower bits keep their value.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.service.waitUntilReady(this);
    }
}
