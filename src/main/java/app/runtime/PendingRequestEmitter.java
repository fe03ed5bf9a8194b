/*
 * One-argument suspend block that turns items pending in the registry's StoreUpdater into events
 * passed to the registry's events. It first collects requests for items whose id is newly added to
 * the store's announced set, then sends one event per request: a QuestionAsked when the kind is
 * PERMISSION and questionOf finds a question, otherwise a PermissionAsked.
 */
package app.runtime;

import com.dalvaro.andcode.core.api.OpenCodeEvent;
import com.dalvaro.andcode.core.api.QuestionRequest;

import store.StoreUpdater;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingRequestEmitter extends w3.j implements D3.c_2 {
    public final McpProcessRegistry owner;

    public PendingRequestEmitter(McpProcessRegistry mcpProcessRegistry, u3.d_2 continuation) {
        super(1, continuation);
        this.owner = mcpProcessRegistry;
    }

    @Override
    public final u3.d_2 create(u3.d_2 continuation) {
        return new PendingRequestEmitter(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        ((PendingRequestEmitter) create((u3.d_2) obj)).invokeSuspend(q3.y_2.a);
        // invokeSuspend's own return is dropped; invoke always yields q3.y_2.a.
        return q3.y_2.a;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        McpProcessRegistry owner = this.owner;
        StoreUpdater store = owner.store;
        // Only entries that have not been announced before become requests
        ArrayList requests = new ArrayList<>();
        for (PendingItem item : (ArrayList<PendingItem>) store.pending()) {
            String id = item.id;
            // The set's add reports whether the id was new, so an id announced by an earlier run,
            // or repeated in this list, is skipped; with ids a, b, a and a announced before, only
            // b becomes a request.
            if (((ConcurrentHashMap.KeySetView) store.announced).add(id)) {
                requests.add(StoreUpdater.toRequest(item));
            }
        }
        // Events go out only after every new id has been added, so all of this batch's ids are
        // marked before the first event is sent.
        for (Request2 next : (ArrayList<Request2>) requests) {
            MessageKind kind = next.kind;
            // PERMISSION maps to case 1 and every other kind to 0.
            int i2 = PermissionKindMapping.$EnumSwitchMapping$0[kind.ordinal()];
            R3.M eventBus = owner.events;
            if (i2 == 1) {
                QuestionRequest questionRequestQuestionOf = store.questionOf(next);
                // A PERMISSION request for which questionOf returns null still goes out as a
                // PermissionAsked.
                if (questionRequestQuestionOf != null) {
                    eventBus.f(new OpenCodeEvent.QuestionAsked(questionRequestQuestionOf));
                } else {
                    eventBus.f(new OpenCodeEvent.PermissionAsked(store.permissionOf(next)));
                }
            } else {
                eventBus.f(new OpenCodeEvent.PermissionAsked(store.permissionOf(next)));
            }
        }
        return q3.y_2.a;
    }
}
