/*
 * Starts a lookup of network services from a no-argument callback: it marks discovery as running,
 * clears the service list, then fetches the platform NsdManager. If one is found, it marks
 * discovery available and launches a DiscoverServices coroutine in the given scope, passing it the
 * manager and the same services and available states. If none is found, it only marks discovery
 * unavailable, and both kind branches run these same steps.
 */
package app.ui;

import android.content.Context;

/**
 * Starts a network service lookup in scope. Every kind launches DiscoverServices.
 */
public final class StartDiscoveryLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Does not change behaviour, since both branches are identical.
     */
    public final int kind;
    public final Context context;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final androidx.compose.runtime.MutableState discovering;
    public final androidx.compose.runtime.MutableState services;
    public final androidx.compose.runtime.MutableState available;

    public StartDiscoveryLambda(Context context, kotlinx.coroutines.CoroutineScope scope, androidx.compose.runtime.MutableState discovering, androidx.compose.runtime.MutableState services, androidx.compose.runtime.MutableState available, int kind) {
        this.kind = kind;
        this.context = context;
        this.scope = scope;
        this.discovering = discovering;
        this.services = services;
        this.available = available;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (kind) {
            case 0: {
                // discovering is set TRUE and the list emptied before the manager check, so both
                // hold even when no lookup starts; nothing here sets discovering back to FALSE.
                Boolean on = Boolean.TRUE;
                discovering.setValue(on);
                java.util.List empty = kotlin.collections.CollectionsKt.emptyList();
                androidx.compose.runtime.MutableState services = this.services;
                services.setValue(empty);
                // "servicediscovery" is the value of Context.NSD_SERVICE; a null result or any
                // other type becomes null through the instanceof check.
                Object service = context.getSystemService("servicediscovery");
                android.net.nsd.NsdManager manager;
                if (service instanceof android.net.nsd.NsdManager) {
                    manager = (android.net.nsd.NsdManager) service;
                } else {
                    manager = null;
                }
                androidx.compose.runtime.MutableState available = this.available;
                if (manager == null) {
                    available.setValue(Boolean.FALSE);
                } else {
                    // available reuses the same TRUE as discovering, and the lookup starts only in
                    // this branch.
                    available.setValue(on);
                    DiscoverServices discover = new DiscoverServices(manager, services, available);
                    // The launch uses the scope's own context with default start, so it is
                    // scheduled at once; the returned Job is dropped, so only cancelling scope
                    // stops it.
                    kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, discover);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Boolean on = Boolean.TRUE;
                discovering.setValue(on);
                java.util.List empty = kotlin.collections.CollectionsKt.emptyList();
                androidx.compose.runtime.MutableState services = this.services;
                services.setValue(empty);
                Object service = context.getSystemService("servicediscovery");
                android.net.nsd.NsdManager manager;
                if (service instanceof android.net.nsd.NsdManager) {
                    manager = (android.net.nsd.NsdManager) service;
                } else {
                    manager = null;
                }
                androidx.compose.runtime.MutableState available = this.available;
                if (manager == null) {
                    available.setValue(Boolean.FALSE);
                } else {
                    available.setValue(on);
                    DiscoverServices discover = new DiscoverServices(manager, services, available);
                    kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, discover);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
