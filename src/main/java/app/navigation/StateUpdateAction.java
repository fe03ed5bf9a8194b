package app.navigation;

import app.webview.ActiveState;
import app.webview.AgentState;
import app.webview.CollapsedState;
import app.webview.IdleState;
import app.webview.SessionState;

/**
 * The type held by state depends on kind. It is Boolean for 0, 1, 4, 7, 10, 11, 12 and the
 * default, SessionState for 2 and 3, and SectionText for 5 and 6. kind 8 stores null.
 */
public final class StateUpdateAction implements D3.a_2 {
    public final int kind;
    public final R.X_2 state;

    public StateUpdateAction(R.X_2 mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        CollapsedState collapsedState = null;
        switch (this.kind) {
            case 0:
                H.v_2 config = AppScreenKt.config;
                // This only reads the state. It fails if the value is null or not a Boolean.
                return Boolean.valueOf(((Boolean) this.state.getValue()).booleanValue());
            case 1:
                H.v_2 config2 = AppScreenKt.config;
                this.state.setValue(Boolean.TRUE);
                return q3.y_2.a;
            case 2:
                H.v_2 config3 = AppScreenKt.config;
                SessionState sessionState = (SessionState) this.state.getValue();
                // Only a CollapsedState is promoted, to ActiveState with its payload. Any other
                // value, including null, is left untouched.
                if (sessionState instanceof CollapsedState) {
                    collapsedState = (CollapsedState) sessionState;
                }
                if (collapsedState != null) {
                    this.state.setValue(new ActiveState(collapsedState.payload));
                }
                return q3.y_2.a;
            case 3:
                AgentState agentState = AgentState.INSTANCE;
                // The agent is dismissed before state switches to idle.
                AgentState.dismiss();
                IdleState idleState = IdleState.INSTANCE;
                H.v_2 config4 = AppScreenKt.config;
                this.state.setValue(idleState);
                return q3.y_2.a;
            case 4:
                H.v_2 config5 = AppScreenKt.config;
                this.state.setValue(Boolean.TRUE);
                return q3.y_2.a;
            case 5:
                SectionText sectionText = SectionText.REPOS;
                H.v_2 config6 = AppScreenKt.config;
                this.state.setValue(sectionText);
                return q3.y_2.a;
            case 6:
                SectionText sectionText2 = SectionText.URL;
                H.v_2 config7 = AppScreenKt.config;
                this.state.setValue(sectionText2);
                return q3.y_2.a;
            case 7:
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
            case 8:
                this.state.setValue(null);
                return q3.y_2.a;
            case 9:
                this.state.setValue(r3.w_2.h);
                return q3.y_2.a;
            case 10:
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
            case 11:
                this.state.setValue(Boolean.TRUE);
                return q3.y_2.a;
            case 12:
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
            // Any kind above 12, or a negative one, lands here and sets TRUE.
            default:
                this.state.setValue(Boolean.TRUE);
                return q3.y_2.a;
        }
    }
}
