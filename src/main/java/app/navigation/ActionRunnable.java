package app.navigation;

import O.X1_2;

/**
 * Every kind, including 0 and any unknown value, makes the same AppScreenKt.cancelAndLaunch call
 * with the same three captured values.
 */
public final class ActionRunnable implements D3.a_2 {
    public final int kind;
    public final D0.h1_2 controller;
    public final O3.B_2 scope;
    public final X1_2 drawerState;

    public ActionRunnable(D0.h1_2 controller, O3.B_2 scope, X1_2 drawerState, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.scope = scope;
        this.drawerState = drawerState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AppScreenKt.cancelAndLaunch(this.controller, this.scope, this.drawerState);
                return q3.y_2.a;
            default:
                AppScreenKt.cancelAndLaunch(this.controller, this.scope, this.drawerState);
                return q3.y_2.a;
        }
    }
}
