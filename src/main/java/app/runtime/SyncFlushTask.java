/*
 * Suspend lambda that puts a SyncAction, built from the owning Syncer and code 4, on that syncer's
 * queue through enqueue and returns enqueue's result as its own. create ignores its value
 * argument, and invoke runs a fresh copy's body at once.
 */
package app.runtime;

import app.settings3.AppScreens;

public final class SyncFlushTask extends w3.j implements D3.e_2 {
	public final Syncer owner;

	public SyncFlushTask(Syncer owner, u3.d_2 continuation) {
		super(2, continuation);
		this.owner = owner;
	}

	@Override
	public final u3.d_2 create(Object value, u3.d_2 continuation) {
		return new SyncFlushTask(this.owner, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((SyncFlushTask) this.create((O3.B_2) scope, (u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		Object suspended = v3.a_2.COROUTINE_SUSPENDED;
		AppScreens.throwIfFailed(result);
		Syncer syncer = this.owner;
		SyncAction action = new SyncAction(syncer, 4);
		return syncer.queue.enqueue(action);
	}
}
