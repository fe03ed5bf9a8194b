/*
 * Reacts to a finished delete. If the RuntimeManagementUiState held in formState has
 * deleteCompleted set, it replaces the value in the stateFlow view model's lastOperationStateFlow
 * with a copy, then reloads the workspace view model and calls session.n(). When the flag is false
 * the body does nothing and returns Unit. create rebuilds the effect from the same four captured
 * objects, and invoke runs it straight through without suspending.
 */
package app.assistant.actions;

import E1.J_2;

import R.T0_2;
import R.X_2;

import R3.a0_2;

import app.settings3.AppScreens;
import app.ui.RemoteConnectionViewModel;
import app.ui.RuntimeManagementUiState;
import app.ui.WorkspaceViewModel;

/**
 * When the observed runtime state reports a completed delete, updates that state,
 * reloads the workspace view model and calls the controller.
 */
public final class SyncStateEffect extends w3.j implements D3.e_2 {
    public final RemoteConnectionViewModel stateFlow;
    public final WorkspaceViewModel viewModel;
    public final J_2 session;
    public final T0_2 formState;

    public SyncStateEffect(final RemoteConnectionViewModel stateFlow, final WorkspaceViewModel viewModel,
            final J_2 session, final X_2 formState, final u3.d_2 completion) {
        super(2, completion);
        this.stateFlow = stateFlow;
        this.viewModel = viewModel;
        this.session = session;
        this.formState = formState;
    }

    @Override
    public final u3.d_2 create(final Object value, final u3.d_2 completion) {
        // formState is cast back to X_2 because the constructor takes that type while the field is
        // typed T0_2.
        return new SyncStateEffect(this.stateFlow, this.viewModel, this.session, (X_2) this.formState, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        final SyncStateEffect effect = (SyncStateEffect) this.create((O3.B_2) scope, (u3.d_2) continuation);
        final q3.y_2 unit = q3.y_2.a;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(final Object $result) {
        v3.a_2 coroutine_SUSPENDED = v3.a_2.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed($result);
        RemoteConnectionViewModel receiver = this.stateFlow;
        T0_2 receiver2 = this.formState;
        if (((RuntimeManagementUiState) receiver2.getValue()).deleteCompleted) {
            final a0_2 $this$update$iv = receiver.lastOperationStateFlow;
            // Retry until the copied state is stored without a concurrent change.
            while (true) {
                final Object oldValue$iv = $this$update$iv.getValue();
                final RuntimeManagementUiState oldState = (RuntimeManagementUiState) oldValue$iv;
                // Each pass rebuilds the copy from the value just read, so a pass where k returns
                // false is retried with fresh data. 16127 is handed to copy$default as written.
                boolean b = $this$update$iv.k(oldValue$iv, RuntimeManagementUiState.copy$default(oldState, null, null, null, false, false, false, false, false, false, null, null, false, false, false, 16127));
                if (b) {
                    break;
                }
            }
            this.viewModel.reloadState();
            this.session.n();
        }
        return q3.y_2.a;
    }
}
