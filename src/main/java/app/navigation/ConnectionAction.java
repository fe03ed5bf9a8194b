/*
 * Callback that first clears a Compose state to null. Kind 0 then resets the view model's session;
 * any other kind switches to the parent session recorded in the current UI state.
 */
package app.navigation;

import app.chat.ChatUiState;
import app.chat.SessionHandoffState;
import app.chat.SessionViewModel;

public final class ConnectionAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final SessionViewModel sessionViewModel;
    public final androidx.compose.runtime.MutableState state;

    public ConnectionAction(SessionViewModel sessionViewModel, androidx.compose.runtime.MutableState mutableState, int kind) {
        this.kind = kind;
        this.sessionViewModel = sessionViewModel;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.state.setValue(null);
                this.sessionViewModel.resetSession();
                return kotlin.Unit.INSTANCE;
            default:
                this.state.setValue(null);
                // When ChatUiState has no parent session, only the state is cleared and
                // selectSession is not called.
                SessionHandoffState sessionHandoffState = ((ChatUiState) this.sessionViewModel.getUiState().getValue()).getParentSession();
                if (sessionHandoffState != null) {
                    this.sessionViewModel.selectSession(sessionHandoffState.getSessionId(), sessionHandoffState.getTitle(), null);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
