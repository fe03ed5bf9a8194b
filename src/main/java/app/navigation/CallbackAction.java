package app.navigation;

public final class CallbackAction implements D3.a_2 {
    public final int kind;
    public final D3.c_2 callback;
    public final DrawerRecentSession session;

    public CallbackAction(D3.c_2 callback, DrawerRecentSession drawerRecentSession, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.session = drawerRecentSession;
    }

    @Override
    public final Object invoke() {
        // Only kind 2 passes the whole session object. Kinds 0 and 1, and any unknown kind, pass
        // session.id, so the callback must accept whichever one it receives.
        switch (this.kind) {
            case 0:
                D3.c_2 callback1 = this.callback;
                String id = this.session.id;
                callback1.invoke(id);
                return q3.y_2.a;
            case 1:
                D3.c_2 callback12 = this.callback;
                String id2 = this.session.id;
                callback12.invoke(id2);
                return q3.y_2.a;
            case 2:
                this.callback.invoke(this.session);
                return q3.y_2.a;
            default:
                D3.c_2 callback13 = this.callback;
                String id3 = this.session.id;
                callback13.invoke(id3);
                return q3.y_2.a;
        }
    }
}
