package app.runtime;

import android.app.NotificationManager;

import app.agent.status.Ready;
import app.agent.status.RuntimeStatus;
import app.settings3.AppScreens;
import com.dalvaro.andcode.runtime.local.LocalRuntimeService;

/**
 * Reposts the runtime notification for each status it receives; create stores that status in state
 * for the run.
 */
public final class NotificationTask extends w3.j implements D3.e_2 {
	public Object state;
	public final LocalRuntimeService service;

	public NotificationTask(LocalRuntimeService service, u3.d_2 continuation) {
		super(2, continuation);
		this.service = service;
	}

	@Override
	public final u3.d_2 create(Object state, u3.d_2 continuation) {
		NotificationTask task = new NotificationTask(this.service, continuation);
		task.state = state;
		return task;
	}

	@Override
	public final Object invoke(Object status, Object continuation) {
		return ((NotificationTask) this.create((RuntimeStatus) status, (u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		Object suspended = v3.a_2.COROUTINE_SUSPENDED;
		AppScreens.throwIfFailed(result);
		RuntimeStatus state = (RuntimeStatus) this.state;
		LocalRuntimeService runtimeService = this.service;
		NotificationManager manager = runtimeService.getSystemService(NotificationManager.class);
		// Reusing one id replaces the shown notification rather than stacking a new one for each
		// status.
		manager.notify(4107, runtimeService.buildNotification(state));
		// A runtime that became ready clears the retry bookkeeping.
		if (state instanceof Ready) {
			RetryTracker tracker = runtimeService.retryTracker;
			tracker.attempts = 0;
			tracker.lastAttemptTime = 0L;
		}
		return q3.y_2.a;
	}
}
