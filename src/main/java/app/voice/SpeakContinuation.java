/*
 * State object for AssistantViewModel.speak: it keeps the text field and, when resumed, stores the
 * result and calls speak again with itself.
 */
package app.voice;

public final class SpeakContinuation extends w3.c_2 {
    public String text;
    public Object result;
    public int stateFlags;
    public final AssistantViewModel owner;

    public SpeakContinuation(AssistantViewModel owner, u3.d_2 p2) {
        super(p2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The null text argument is passed because the call receives this object, which keeps the
        // text field.
        this.stateFlags |= Integer.MIN_VALUE;
        return AssistantViewModel.speak(this.owner, null, this);
    }
}
