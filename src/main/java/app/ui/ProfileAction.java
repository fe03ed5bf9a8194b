/*
 * A no-argument callback that builds a UiState from the captured profile with
 * UiState.Companion.fromProfile, stores it as the held state's value, and returns Unit.
 */
package app.ui;

import com.dalvaro.andcode.data.connection.ConnectionProfile;

public final class ProfileAction implements kotlin.jvm.functions.Function0 {
    public final ConnectionProfile profile;
    public final androidx.compose.runtime.MutableState state;
    public final int mode;

    public ProfileAction(ConnectionProfile connectionProfile, androidx.compose.runtime.MutableState mutableState, int i) {
        this.mode = i;
        this.profile = connectionProfile;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // Every branch does the same thing, so mode 0, mode 1 and any other value give identical
        // results. The value of mode only selects which branch runs.
        switch (this.mode) {
            case 0: {
                Object companion = UiState.Companion;
                this.state.setValue(UiState.Companion.fromProfile(this.profile));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Object companion = UiState.Companion;
                this.state.setValue(UiState.Companion.fromProfile(this.profile));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Object companion = UiState.Companion;
                this.state.setValue(UiState.Companion.fromProfile(this.profile));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
