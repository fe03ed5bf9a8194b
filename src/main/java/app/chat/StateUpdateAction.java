/*
 * Reports a UrlTarget to a callback. With kind 1, it first sets the stored MutableState to false
 * and then passes the stored source. With kind 0, it builds a new UrlTarget from the String held
 * in the state and passes that instead. The constructor used fixes the kind, and invoke returns
 * UnitValue.VALUE.
 */
package app.chat;

import app.cache.ComposeStateException;
import app.webview.UrlTarget;
import compose.MutableState;
import functions.Action0;
import functions.Callback1;
import result.UnitValue;

public final class StateUpdateAction implements Action0 {
    public final int kind;

    public final Callback1 onChange;

    public final UrlTarget source;

    public final MutableState state;

    /**
     * Selects kind 1.
     */
    public StateUpdateAction(Callback1 onChange, UrlTarget source, MutableState state) {
        this.kind = 1;
        this.onChange = onChange;
        this.source = source;
        this.state = state;
    }

    /**
     * Selects kind 0; the last argument is the state that is kept and read later.
     */
    public StateUpdateAction(UrlTarget source, Callback1 onChange, MutableState otherState, MutableState state) {
        this.kind = 0;
        this.source = source;
        this.onChange = onChange;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        if (this.kind != 0) {
            MutableState mutableState = this.state;
            // The state is set to false before the callback runs, so the callback already sees
            // false.
            mutableState.setValue(Boolean.FALSE);
            this.onChange.invoke(this.source);
        } else {
            UrlTarget target = this.source;
            // source is declared as a UrlTarget, so this check fails only when source is null,
            // which throws ComposeStateException.
            if (!(target instanceof UrlTarget)) {
                throw new ComposeStateException(0);
            }
            MutableState mutableState2 = this.state;
            // The state must hold a String, or the cast throws ClassCastException.
            UrlTarget newTarget = new UrlTarget((String) mutableState2.getValue());
            this.onChange.invoke(newTarget);
        }
        return UnitValue.VALUE;
    }
}
