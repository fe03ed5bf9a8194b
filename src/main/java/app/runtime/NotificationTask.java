/*
 * Coroutine lambda that reacts to each RuntimeStatus it receives. It posts the service's
 * notification built for that status and, when the status is Ready, zeroes the retry tracker's
 * attempts and last attempt time. invoke calls create to get a fresh copy that holds the status in
 * state, then runs that copy's body at once with Unit. The body has no suspension point, so it
 * finishes within that single call.
 */
package app.runtime;

import android.app.NotificationManager;

import app.agent.status.Ready;
import app.agent.status.RuntimeStatus;
import com.dalvaro.andcode.runtime.local.LocalRuntimeService;

public final class NotificationTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	public Object state;
	public final LocalRuntimeService service;

	public NotificationTask(LocalRuntimeService service, kotlin.coroutines.Continuation continuation) {
		super(2, continuation);
		this.service = service;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object state, kotlin.coroutines.Continuation continuation) {
		NotificationTask task = new NotificationTask(this.service, continuation);
		task.state = state;
		return task;
	}

	@Override
	public final Object invoke(Object status, Object continuation) {
		return ((NotificationTask) this.create((RuntimeStatus) status, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		Object suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		kotlin.ResultKt.throwOnFailure(result);
		RuntimeStatus state = (RuntimeStatus) this.state;
		LocalRuntimeService runtimeService = this.service;
		NotificationManager manager = runtimeService.getSystemService(NotificationManager.class);
		// Reusing the fixed id 4107 makes each post replace the previous notification instead of
		// adding another one.
		manager.notify(4107, runtimeService.buildNotification(state));
		// A runtime that became ready clears the retry bookkeeping.
		if (state instanceof Ready) {
			RetryTracker tracker = runtimeService.retryTracker;
			tracker.attempts = 0;
			tracker.lastAttemptTime = 0L;
		}
		return kotlin.Unit.INSTANCE;
	}
}
