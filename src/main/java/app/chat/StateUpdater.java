/*
 * Flow collector that writes each emitted value into one MutableState. Variant 0 stores an emitted
 * Boolean as it is. Variant 1 and any other value add an emitted ServiceEndpoint to the stored
 * list, then drop later entries whose host and port were already seen. Both list branches run
 * identical code.
 */
package app.chat;

import app.ui.ServiceEndpoint;
import collections.CollectionUtils;
import coroutine.Continuation;
import flows.FlowCollector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import result.JsonPair;
import result.UnitValue;
import runtime.MutableState;

public final class StateUpdater implements FlowCollector {
    public final int variant;
    public final MutableState state;

    public StateUpdater(MutableState state, int variant) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object emit(Object o, Continuation continuation) {
        switch (variant) {
            case 0:
                {
                    Boolean value = (Boolean) o;
                    // The unboxing throws on a null value before the state is touched.
                    value.booleanValue();
                    this.state.setValue(value);
                    return UnitValue.value;
                }
            case 1:
                {
                    ServiceEndpoint endpoint = (ServiceEndpoint) o;
                    MutableState state = this.state;
                    // The current state must hold a List. CollectionUtils.withItem combines it
                    // with the new endpoint, and the result is filtered rather than stored
                    // directly.
                    ArrayList list = CollectionUtils.withItem((List) state.getValue(), endpoint);
                    HashSet set = new HashSet<>();
                    ArrayList deduplicated = new ArrayList<>();
                    // Keeps the first endpoint for each host and port pair
                    for (Object item : list) {
                        ServiceEndpoint candidate = (ServiceEndpoint) item;
                        // HashSet.add returns false when an equal pair is already present, and
                        // that entry is skipped, so earlier entries win. For the list a:80, b:80,
                        // a:80, the third entry is dropped.
                        if (set.add(new JsonPair(candidate.host, new Integer(candidate.port)))) {
                            deduplicated.add(item);
                        }
                    }
                    // A new list replaces the old one instead of being changed in place.
                    state.setValue(deduplicated);
                    return UnitValue.value;
                }
            default:
                {
                    ServiceEndpoint endpoint = (ServiceEndpoint) o;
                    MutableState state = this.state;
                    ArrayList list = CollectionUtils.withItem((List) state.getValue(), endpoint);
                    HashSet set = new HashSet<>();
                    ArrayList deduplicated = new ArrayList<>();
                    // Same filtering as variant 1: the first entry for each host and port is kept.
                    for (Object item : list) {
                        ServiceEndpoint candidate = (ServiceEndpoint) item;
                        if (set.add(new JsonPair(candidate.host, new Integer(candidate.port)))) {
                            deduplicated.add(item);
                        }
                    }
                    state.setValue(deduplicated);
                    return UnitValue.value;
                }
        }
    }
}
