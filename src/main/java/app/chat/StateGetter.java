package app.chat;

import app.agent.status.SessionClient;
import app.navigation.AppScreenKt;
import app.runtime.AntigravityControllerState;
import app.settings2.AgentSettings;
import app.ui.WorkspaceUiState;
import compose.MutableState;
import compose.StateHolder;
import config.ScreenConfig;
import functions.Action0;
import java.util.List;
import result.UnitValue;

/**
 * Reads the held state and returns a value selected by kind. Only kind 0 has a side effect: it
 * runs the stored Action0 and returns unit.
 */
public final class StateGetter implements Action0 {
    public final int kind;

    public final StateHolder state;

    /**
     * A MutableState is accepted, but it is kept as a StateHolder because only getValue is used.
     */
    public StateGetter(MutableState mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        StateHolder stateHolder = this.state;
        switch (this.kind) {
            case 0: {
                Action0 action = (Action0) stateHolder.getValue();
                // A null stored action throws NullPointerException here.
                action.invoke();
                return UnitValue.VALUE;
            }
            case 1:
                // Kinds 1, 4 and 6 read a field of the stored value, so a null value throws. The
                // other kinds return the value itself, including null.
                return ((AgentSettings) stateHolder.getValue()).settings;
            case 2: {
                ScreenConfig screenConfig = AppScreenKt.config;
                return (SessionClient) stateHolder.getValue();
            }
            case 3: {
                ScreenConfig screenConfig = AppScreenKt.config;
                return (List) stateHolder.getValue();
            }
            case 4: {
                ScreenConfig screenConfig = AppScreenKt.config;
                return ((WorkspaceUiState) stateHolder.getValue()).workspaces;
            }
            case 5: {
                ScreenConfig screenConfig = AppScreenKt.config;
                return (AgentSettings) stateHolder.getValue();
            }
            case 6: {
                ScreenConfig screenConfig = AppScreenKt.config;
                return ((WorkspaceUiState) stateHolder.getValue()).claude;
            }
            // This covers kind 7 and any unlisted kind.
            default: {
                ScreenConfig screenConfig = AppScreenKt.config;
                return (AntigravityControllerState) stateHolder.getValue();
            }
        }
    }
}
