/*
 * Runs service.execute() as a one-shot task. invoke builds a fresh instance through create with
 * the given continuation and calls its invokeSuspend at once, which passes result to
 * AppScreens.throwIfFailed before executing.
 */
package app.schedule2;

import app.settings3.AppScreens;

public final class SuspendTaskRunner extends w3.j implements D3.c_2 {
    public final AssistantViewModel service;

    public SuspendTaskRunner(AssistantViewModel service, u3.d_2 continuation) {
        super(1, continuation);
        this.service = service;
    }

    @Override
    public final u3.d_2 create(u3.d_2 continuation) {
        return new SuspendTaskRunner(this.service, continuation);
    }

    /**
     * Every call gets its own instance from create; only service is shared between them.
     */
    @Override
    public final Object invoke(Object continuation) {
        ((SuspendTaskRunner) create((u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
        return q3.y_2.a;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        AppScreens.throwIfFailed(result);
        try {
            this.service.execute();
        } catch (Throwable error) {
            // The failure is wrapped and dropped; the task always completes normally.
            AppScreens.wrapException(error);
        }
        return q3.y_2.a;
    }
}
