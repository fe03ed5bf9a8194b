/*
 * Collects the pending questions whose session still has a live process, as QuestionRequest
 * objects. The whole pass runs under the host's monitor. The store's pending items are converted
 * with StoreUpdater.toRequest, kept only when their kind is QUESTION, and filtered again by
 * looking up each request's androidSessionId in host.processes. Survivors are mapped through the
 * store's toQuestionRequest, and nulls are dropped. The returned list may be empty.
 */
package app.runtime;

import app.settings3.AppScreens;
import com.dalvaro.andcode.core.api.QuestionRequest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PendingQuestionsLoader extends SuspendLambda implements Function2 {

    public final ClaudeCodeProvider owner;

    public PendingQuestionsLoader(final ClaudeCodeProvider owner, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        return new PendingQuestionsLoader(owner, continuation);
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        return ((PendingQuestionsLoader) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        final CommandRunner host = owner.host;
        // Holding host's monitor for the whole pass means code that also synchronizes on host
        // cannot interleave between reading pending items and checking processes.
        synchronized (host) {
            final ArrayList pendingItems = host.store.pendingItems();
            final Iterable iterable = pendingItems;
            // Presized to the source's size when it is a collection, else 10, since this step
            // yields exactly one request per item.
            final ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            final Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                list.add(StoreUpdater.toRequest((PendingItem) iterator.next()));
            }
            final Iterable iterable2 = list;
            final ArrayList list2 = new ArrayList();
            for (final Object next : iterable2) {
                if (((PendingRequest) next).kind == app.acp.model.EventKind.QUESTION) {
                    list2.add(next);
                }
            }
            final Iterable iterable3 = (List) list2;
            final ArrayList list3 = new ArrayList();
            for (final Object next2 : iterable3) {
                // A request is dropped when no RunningProcess is registered for its session, when
                // that entry's process is null, or when the process has exited.
                final RunningProcess runningProcess = (RunningProcess) host.processes.get(((PendingRequest) next2).androidSessionId);
                if (runningProcess != null) {
                    final Process process = runningProcess.process;
                    if (process != null && process.isAlive()) {
                        list3.add(next2);
                    }
                }
            }
            final Iterable iterable4 = (List) list3;
            final StoreUpdater store = host.store;
            final ArrayList list4 = new ArrayList();
            for (final Object next3 : iterable4) {
                final QuestionRequest questionRequest = store.toQuestionRequest((PendingRequest) next3);
                // toQuestionRequest may return null, and such requests are skipped. Example: two
                // pending questions plus one other item, with one question's process exited,
                // yields at most one QuestionRequest.
                if (questionRequest != null) {
                    list4.add(questionRequest);
                }
            }
            return list4;
        }
    }
}
