/*
 * Reads the current value of one Compose State and, depending on kind, returns it cast, returns
 * one property of it, or (kind 0) calls it as a Function0 and returns Unit. Kinds 0 to 6 are
 * handled explicitly; any other kind returns the value cast to AntigravityControllerState.
 */
package app.chat;

import app.agent.status.SessionClient;
import app.runtime.AntigravityControllerState;
import app.settings2.AgentSettings;
import app.ui.WorkspaceUiState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.settings3.SettingsUiState;
import kotlin.jvm.functions.Function0;
import java.util.List;
import kotlin.Unit;

public final class StateGetter implements Function0 {
    public final int kind;

    public final State state;

    /**
     * kind is the second argument; the MutableState is kept under its read-only State type because
     * it is only read.
     */
    public StateGetter(MutableState mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        State stateHolder = this.state;
        // getValue is read at each call, so the result follows the latest state. A held null makes
        // kinds 0, 1, 4 and 6 throw NullPointerException, while kinds 2, 3, 5 and the default
        // return null. A value of another type makes a cast throw ClassCastException.
        switch (this.kind) {
            case 0: {
                Function0 action = (Function0) stateHolder.getValue();
                action.invoke();
                return Unit.INSTANCE;
            }
            case 1:
                return ((SettingsUiState) stateHolder.getValue()).getSettings();
            case 2: {
                return (SessionClient) stateHolder.getValue();
            }
            case 3: {
                return (List) stateHolder.getValue();
            }
            case 4: {
                return ((WorkspaceUiState) stateHolder.getValue()).getWorkspaces();
            }
            case 5: {
                return (AgentSettings) stateHolder.getValue();
            }
            case 6: {
                return ((WorkspaceUiState) stateHolder.getValue()).getClaude();
            }
            default: {
                return (AntigravityControllerState) stateHolder.getValue();
            }
        }
    }
}
