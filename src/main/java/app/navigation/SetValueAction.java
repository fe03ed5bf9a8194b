package app.navigation;

import java.util.Set;

public final class SetValueAction implements D3.a_2 {
    public final int kind;
    public final DrawerRecentSession session;
    public final R.X_2 state;

    public SetValueAction(DrawerRecentSession drawerRecentSession, R.X_2 mutableState, int kind) {
        this.kind = kind;
        this.session = drawerRecentSession;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // kind 0 stores a Set derived from the session id. Every other kind stores the session
        // object itself, so the type state holds depends on kind.
        switch (this.kind) {
            case 0:
                Set singleton = app.settings3.D1_2.E(this.session.id);
                this.state.setValue(singleton);
                return q3.y_2.a;
            default:
                this.state.setValue(this.session);
                return q3.y_2.a;
        }
    }
}
