/*
 * Suspend lambda that kills a captured Process through the static CommandSession.killProcess and
 * then returns q3.y_2.a. create copies the session and the process into a new instance, and invoke
 * runs that instance's body directly, ignoring the scope value.
 */
package app.runtime;

import app.settings3.AppScreens;

public final class ProcessKillTask extends w3.j implements D3.e_2 {
	public final CommandSession service;
	public final Process process;

	public ProcessKillTask(CommandSession service, Process process, u3.d_2 continuation) {
		super(2, continuation);
		this.service = service;
		this.process = process;
	}

	@Override
	public final u3.d_2 create(Object value, u3.d_2 continuation) {
		return new ProcessKillTask(this.service, this.process, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ProcessKillTask) this.create((O3.B_2) scope, (u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		Object suspended = v3.a_2.COROUTINE_SUSPENDED;
		AppScreens.throwIfFailed(result);
		CommandSession session = this.service;
		Process target = this.process;
		// getClass only forces a null check on the session, because killProcess itself takes just
		// the process.
		session.getClass();
		CommandSession.killProcess(target);
		return q3.y_2.a;
	}
}
