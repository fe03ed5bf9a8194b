/*
 * Callback that writes a recent drawer session into a Compose state. Kind 0 stores a one-member
 * set holding the session id, and any other kind stores the session object itself, so the state
 * must accept the type that matches its kind.
 */
package app.navigation;

import java.util.Set;

public final class SetValueAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final DrawerRecentSession session;
    public final androidx.compose.runtime.MutableState state;

    public SetValueAction(DrawerRecentSession drawerRecentSession, androidx.compose.runtime.MutableState mutableState, int kind) {
        this.kind = kind;
        this.session = drawerRecentSession;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Set singleton = java.util.Collections.singleton(this.session.getId());
                this.state.setValue(singleton);
                return kotlin.Unit.INSTANCE;
            default:
                this.state.setValue(this.session);
                return kotlin.Unit.INSTANCE;
        }
    }
}
