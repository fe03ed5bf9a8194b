package app.ui;

import app.settings3.UiComponents;
import com.dalvaro.andcode.data.connection.ConnectionProfile;

/**
 * Every mode writes the profile's server config into the state, so any mode value, including ones
 * other than 0 and 1, gives the same result.
 */
public final class ProfileAction implements D3.a_2 {
    public final ConnectionProfile profile;
    public final R.X_2 state;
    public final int mode;

    public ProfileAction(ConnectionProfile connectionProfile, R.X_2 mutableState, int i) {
        this.mode = i;
        this.profile = connectionProfile;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                Object companion = ChatRequest.Companion;
                // The config is computed from the profile on each invoke rather than at
                // construction.
                this.state.setValue(UiComponents.toServerConfig(this.profile));
                return q3.y_2.a;
            }
            case 1: {
                Object companion = ChatRequest.Companion;
                this.state.setValue(UiComponents.toServerConfig(this.profile));
                return q3.y_2.a;
            }
            default: {
                Object companion = ChatRequest.Companion;
                this.state.setValue(UiComponents.toServerConfig(this.profile));
                return q3.y_2.a;
            }
        }
    }
}
