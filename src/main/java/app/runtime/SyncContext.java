/*
 * Pairs a SyncStore with the Syncer that works on it; both are fixed at construction.
 */
package app.runtime;

public final class SyncContext {
    public final SyncStore store;
    public final Syncer syncer;

    public SyncContext(SyncStore syncStore, Syncer syncer) {
        this.store = syncStore;
        this.syncer = syncer;
    }
}
