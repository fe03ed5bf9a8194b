/*
 * One callback type for many small state changes, chosen by kind. Kind 0 reads a Boolean. Kinds 1,
 * 4 and 11 and any unlisted value set true, and kinds 7, 10 and 12 set false. The remaining kinds
 * set a section, null, an empty set or a session stage. The captured state must hold the type its
 * kind reads or writes.
 */
package app.navigation;

import kotlin.jvm.functions.Function0;
import androidx.compose.runtime.MutableState;
import kotlin.collections.SetsKt;
import kotlin.Unit;

import app.webview.ActiveState;
import app.webview.AgentState;
import app.webview.CollapsedState;
import app.webview.IdleState;
import app.webview.SessionState;

public final class StateUpdateAction implements Function0 {
    public final int kind;
    public final MutableState state;

    public StateUpdateAction(MutableState mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        CollapsedState collapsedState = null;
        switch (this.kind) {
            case 0:
                // Only kind 0 returns something other than Unit: the Boolean currently stored,
                // which must be non-null or unboxing throws.
                return Boolean.valueOf(((Boolean) this.state.getValue()).booleanValue());
            case 1:
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 2:
                SessionState sessionState = (SessionState) this.state.getValue();
                // Only a CollapsedState is promoted, to an ActiveState with the same payload; any
                // other SessionState is left as it is.
                if (sessionState instanceof CollapsedState) {
                    collapsedState = (CollapsedState) sessionState;
                }
                if (collapsedState != null) {
                    this.state.setValue(new ActiveState(collapsedState.payload));
                }
                return Unit.INSTANCE;
            case 3:
                AgentState agentState = AgentState.INSTANCE;
                // AgentState.dismiss() runs first, so the state becomes IdleState only after that
                // call returns.
                AgentState.dismiss();
                IdleState idleState = IdleState.INSTANCE;
                this.state.setValue(idleState);
                return Unit.INSTANCE;
            case 4:
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 5:
                SectionText sectionText = SectionText.REPOS;
                this.state.setValue(sectionText);
                return Unit.INSTANCE;
            case 6:
                SectionText sectionText2 = SectionText.URL;
                this.state.setValue(sectionText2);
                return Unit.INSTANCE;
            case 7:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 8:
                this.state.setValue(null);
                return Unit.INSTANCE;
            case 9:
                // Kind 9 replaces the stored collection with an empty set rather than null.
                this.state.setValue(SetsKt.emptySet());
                return Unit.INSTANCE;
            case 10:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 11:
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 12:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
        }
    }
}
