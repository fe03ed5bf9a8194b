package app.session4

import app.state.StoreUpdater
import kotlinx.coroutines.flow.combine

// Pairs the store's list with the latest settings and hands every pair to the updater.
suspend fun StoreUpdater.collectWithSettings() {
    // The cast fails unless store is a ListStore. Nothing is emitted until both flows have
    // emitted.
    combine((store as ListStore).items, flow) { list, settings -> list to settings }
        .collect { pair -> onUpdate(pair) }
}
