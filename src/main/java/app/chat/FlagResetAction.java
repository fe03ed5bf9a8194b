/*
 * Runs a callback and reads or resets a single state holder, with behaviour chosen by kind. Some
 * kinds forward the state's current value, some send a fixed value and clear a boolean, and one
 * forwards text only after a check.
 */
package app.chat;

import app.runtime.AgentMode;
import app.runtime.DeviceItem;
import app.settings3.UiComponents;
import app.ui.ChatRequest;

public final class FlagResetAction implements D3.a_2 {
    public final D3.c_2 callback;
    public final R.X_2 state;
    public final int kind;

    public FlagResetAction(D3.c_2 callback, R.X_2 state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 call back before clearing the state. Kinds 4 and 6 clear it first, so
        // their callback already sees false.
        switch (this.kind) {
            case 0:
                this.callback.invoke(null);
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
            case 1:
                this.callback.invoke(null);
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
            case 2:
                // Kinds 2, 5, 7 and any kind above 9 all pass the state's current value as a
                // String. A non-String value there throws ClassCastException.
                String text = (String) this.state.getValue();
                this.callback.invoke(text);
                return q3.y_2.a;
            case 3:
                // Sends an empty string, then clears the state through
                // UiComponents.setBooleanValue instead of writing it directly.
                this.callback.invoke("");
                UiComponents.setBooleanValue(this.state, false);
                return q3.y_2.a;
            case 4:
                this.state.setValue(Boolean.FALSE);
                this.callback.invoke(AgentMode.FULL_ACCESS);
                return q3.y_2.a;
            case 5:
                String input = (String) this.state.getValue();
                this.callback.invoke(input);
                return q3.y_2.a;
            case 6:
                this.state.setValue(Boolean.FALSE);
                this.callback.invoke(DeviceItem.FULL_ACCESS);
                return q3.y_2.a;
            case 7:
                String entry = (String) this.state.getValue();
                this.callback.invoke(entry);
                return q3.y_2.a;
            case 8:
                // The state must hold a ChatRequest for this kind, or null, which is forwarded as
                // is.
                ChatRequest chatRequest = (ChatRequest) this.state.getValue();
                this.callback.invoke(chatRequest);
                return q3.y_2.a;
            case 9:
                // Assigning state to an R.T0_2 variable compiles only because R.X_2 is a subtype
                // of it. Both refer to the same holder.
                R.T0_2 textState = this.state;
                // only forward text that is not blank
                if (!L3.r_2.n0((String) textState.getValue())) {
                    this.callback.invoke((String) textState.getValue());
                }
                return q3.y_2.a;
            default:
                String current = (String) this.state.getValue();
                this.callback.invoke(current);
                return q3.y_2.a;
        }
    }
}
