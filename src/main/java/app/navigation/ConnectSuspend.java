/*
 * Coroutine body that applies a pending session selection once a session client exists. create
 * copies the captured view model and both states into a new instance bound to the given
 * completion. invoke builds one instance and runs it, and invokeSuspend does the work straight
 * through without suspending.
 */
package app.navigation;

import app.agent.status.SessionClient;
import app.chat.SessionViewModel;

public final class ConnectSuspend extends w3.j implements D3.e_2 {
    public final SessionViewModel sessionViewModel;
    public final R.X_2 pendingSelection;
    public final R.T0_2 clientState;

    public ConnectSuspend(SessionViewModel sessionViewModel, R.X_2 pendingSelection, R.X_2 clientState, u3.d_2 completion) {
        super(2, completion);
        this.sessionViewModel = sessionViewModel;
        this.pendingSelection = pendingSelection;
        this.clientState = clientState;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 completion) {
        SessionViewModel sessionViewModel = this.sessionViewModel;
        R.X_2 mutableState = (R.X_2) this.clientState;
        return new ConnectSuspend(sessionViewModel, this.pendingSelection, mutableState, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConnectSuspend) create((O3.B_2) obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        H.v_2 config = AppScreenKt.config;
        R.X_2 mutableState = this.pendingSelection;
        q3.i_2 pair = (q3.i_2) mutableState.getValue();
        q3.y_2 unit = q3.y_2.a;
        // With no pending pair, or no client yet, it returns and leaves the pending value as it
        // is, so a later run can still apply it.
        if (pair == null) {
            return unit;
        }
        if ((SessionClient) this.clientState.getValue() == null) {
            return unit;
        }
        String first = (String) pair.h;
        String second = (String) pair.i;
        // The pair's h and i fields become the first two selectSession arguments. Clearing
        // pendingSelection afterwards stops the same selection from being applied twice.
        this.sessionViewModel.selectSession(first, second, null);
        mutableState.setValue(null);
        return unit;
    }
}
