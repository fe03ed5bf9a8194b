/*
 * Reads one value from a StateHolder on demand, picked by variant. Variant 0 reports whether a
 * first-entry count has nearly reached a limit, variant 1 returns the current position as a pair,
 * and any other value returns the holder's plain value.
 */
package app.chat;

import collections.CollectionUtils;
import functions.Action0;
import lists.Entry;
import lists.Snapshot;
import lists.StateHolder;
import result.JsonPair;

public final class StateSupplier implements Action0 {
    public final int variant;
    public final StateHolder state;

    public StateSupplier(StateHolder state, int variant) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    Snapshot snapshot = this.state.snapshot();
                    Entry entry = (Entry) CollectionUtils.firstOrNull(snapshot.items);
                    // An empty item list counts as 0.
                    int count = entry != null ? entry.count : 0;
                    int limit = snapshot.limit;
                    // This is true when the limit is 0 or the count is at least limit minus one.
                    // With limit 10, a count of 9 gives true and 8 gives false.
                    return limit == 0 || count >= limit - 1;
                }
            case 1:
                {
                    StateHolder state = this.state;
                    Integer first = state.position.first();
                    Integer second = state.position.second();
                    return new JsonPair(first, second);
                }
            default:
                return this.state.value();
        }
    }
}
