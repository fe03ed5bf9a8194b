/*
 * Suspend lambda that adds a SyncAction, built from the owning Syncer and code 3, to that syncer's
 * queue through enqueue and returns enqueue's result. create ignores its value argument, and
 * invoke runs the new copy's body at once.
 */
package app.runtime;

import app.settings3.AppScreens;

public final class SyncTask extends w3.j implements D3.e_2 {
	public final Syncer owner;

	public SyncTask(Syncer owner, u3.d_2 continuation) {
		super(2, continuation);
		this.owner = owner;
	}

	@Override
	public final u3.d_2 create(Object value, u3.d_2 continuation) {
		return new SyncTask(this.owner, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((SyncTask) this.create((O3.B_2) scope, (u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		Object suspended = v3.a_2.COROUTINE_SUSPENDED;
		AppScreens.throwIfFailed(result);
		Syncer syncer = this.owner;
		SyncAction action = new SyncAction(syncer, 3);
		return syncer.queue.enqueue(action);
	}
}
