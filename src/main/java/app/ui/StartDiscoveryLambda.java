package app.ui;

import android.content.Context;

/**
 * Starts a network service lookup in scope. Kind 0 launches DiscoverServices, and any other kind
 * launches ResolveServices.
 */
public final class StartDiscoveryLambda implements D3.a_2 {
    public final int kind;
    public final Context context;
    public final O3.B_2 scope;
    public final R.X_2 discovering;
    public final R.X_2 services;
    public final R.X_2 available;

    public StartDiscoveryLambda(Context context, T3.c_2 scope, R.X_2 discovering, R.X_2 services, R.X_2 available, int kind) {
        this.kind = kind;
        this.context = context;
        this.scope = scope;
        this.discovering = discovering;
        this.services = services;
        this.available = available;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                Boolean on = Boolean.TRUE;
                // discovering is set and services emptied before the manager lookup, so old
                // results disappear even when no lookup can start.
                discovering.setValue(on);
                r3.u_2 empty = r3.u_2.h;
                R.X_2 services = this.services;
                services.setValue(empty);
                // The string is the value of Context.NSD_SERVICE. Anything other than an
                // NsdManager, including null, counts as unavailable.
                Object service = context.getSystemService("servicediscovery");
                android.net.nsd.NsdManager manager;
                if (service instanceof android.net.nsd.NsdManager) {
                    manager = (android.net.nsd.NsdManager) service;
                } else {
                    manager = null;
                }
                R.X_2 available = this.available;
                if (manager == null) {
                    // No job is launched in this case, and discovering stays TRUE.
                    available.setValue(Boolean.FALSE);
                } else {
                    // available is set before the launch. The job receives the same services and
                    // available holders.
                    available.setValue(on);
                    DiscoverServices discover = new DiscoverServices(manager, services, available, null);
                    O3.D_2.v(scope, null, null, discover, 3);
                }
                return q3.y_2.a;
            }
            default: {
                Boolean on = Boolean.TRUE;
                discovering.setValue(on);
                r3.u_2 empty = r3.u_2.h;
                R.X_2 services = this.services;
                services.setValue(empty);
                Object service = context.getSystemService("servicediscovery");
                android.net.nsd.NsdManager manager;
                if (service instanceof android.net.nsd.NsdManager) {
                    manager = (android.net.nsd.NsdManager) service;
                } else {
                    manager = null;
                }
                R.X_2 available = this.available;
                if (manager == null) {
                    available.setValue(Boolean.FALSE);
                } else {
                    available.setValue(on);
                    ResolveServices resolve = new ResolveServices(manager, services, available, null);
                    O3.D_2.v(scope, null, null, resolve, 3);
                }
                return q3.y_2.a;
            }
        }
    }
}
