/*
 * Binds a one-argument callback to a recent drawer session so a click can report that session
 * without taking arguments; kind chooses whether the callback receives the session's id string or
 * the session object itself.
 */
package app.navigation;

public final class CallbackAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final DrawerRecentSession session;

    public CallbackAction(kotlin.jvm.functions.Function1 callback, DrawerRecentSession drawerRecentSession, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.session = drawerRecentSession;
    }

    @Override
    public final Object invoke() {
        // Kinds 0, 1 and any value other than 2 pass session.getId(); only kind 2 passes the whole
        // DrawerRecentSession, so a callback built with kind 2 must accept that type.
        switch (this.kind) {
            case 0:
                kotlin.jvm.functions.Function1 callback1 = this.callback;
                String id = this.session.getId();
                callback1.invoke(id);
                return kotlin.Unit.INSTANCE;
            case 1:
                kotlin.jvm.functions.Function1 callback12 = this.callback;
                String id2 = this.session.getId();
                callback12.invoke(id2);
                return kotlin.Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.session);
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.jvm.functions.Function1 callback13 = this.callback;
                String id3 = this.session.getId();
                callback13.invoke(id3);
                return kotlin.Unit.INSTANCE;
        }
    }
}
