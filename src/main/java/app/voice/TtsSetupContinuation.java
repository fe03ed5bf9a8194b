/*
 * State object for TtsEngine.sendMessage, keeping text, voice, callback, lock and delay; when
 * resumed it stores the result and calls sendMessage again with itself.
 */
package app.voice;

public final class TtsSetupContinuation extends w3.c_2 {
    public Object arg;
    public String text;
    public Voice voice;
    public D3.a_2 callback;
    public X3.a_2 lock;
    public long delay;
    public Object result;
    public int stateFlags;
    public final TtsEngine service;

    public TtsSetupContinuation(TtsEngine ttsEngine, u3.d_2 p2) {
        super(p2);
        this.service = ttsEngine;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sets only bit 31 of stateFlags; the lower bits keep their value.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.service.sendMessage(null, null, null, this);
    }
}
