package app.navigation;

import app.chat.ChatUiState;
import app.chat.SessionHandoffState;
import app.chat.SessionViewModel;

public final class ConnectionAction implements D3.a_2 {
    public final int kind;
    public final SessionViewModel sessionViewModel;
    public final R.X_2 state;

    public ConnectionAction(SessionViewModel sessionViewModel, R.X_2 mutableState, int kind) {
        this.kind = kind;
        this.sessionViewModel = sessionViewModel;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // Both branches clear state before touching the session.
        switch (this.kind) {
            case 0:
                H.v_2 config = AppScreenKt.config;
                this.state.setValue(null);
                this.sessionViewModel.resetSession();
                return q3.y_2.a;
            // Every kind other than 0 goes to the parent session when uiState has one. Without a
            // parent, this branch only clears state.
            default:
                H.v_2 config2 = AppScreenKt.config;
                this.state.setValue(null);
                SessionHandoffState sessionHandoffState = ((ChatUiState) this.sessionViewModel.uiState.getValue()).parentSession;
                if (sessionHandoffState != null) {
                    this.sessionViewModel.selectSession(sessionHandoffState.directory, sessionHandoffState.sessionId, null);
                }
                return q3.y_2.a;
        }
    }
}
