/*
 * Flow collector that folds each emitted value into the ReposViewModel's state flow. Kind 0 takes
 * RuntimeStatus values and may also relaunch agent setup; any other kind takes UpdateEvent values.
 * Each update runs a compare-and-set loop: read the current state, build a copy, and retry if
 * another writer replaced the value in between.
 */
package app.settings3;

import androidx.lifecycle.ViewModelKt;

import app.agent.status.RuntimeStatus;
import app.agent.status.Ready;
import app.agent.status.Stopped;
import app.agent.status.Broken;
import app.agent.status.UnsupportedAbi;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.runtime.UpdateEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateUpdateAction implements FlowCollector {
	public final int kind;

	public final ReposViewModel viewModel;

	public StateUpdateAction(ReposViewModel reposViewModel, int kind) {
		this.kind = kind;
		this.viewModel = reposViewModel;
	}

	@Override
	public final Object emit(Object value, Continuation continuation) {
		switch (this.kind) {
			case 0: {
				RuntimeStatus runtimeStatus = (RuntimeStatus) value;
				ReposViewModel reposViewModel = this.viewModel;
				// A busy agent that reaches a settled runtime status gets its setup relaunched.
				final boolean restart = ((AgentUiState) reposViewModel.state.getValue()).isBusy() && ((runtimeStatus instanceof Ready) || (runtimeStatus instanceof Stopped) || (runtimeStatus instanceof Broken) || (runtimeStatus instanceof RuntimeStatus.Checking) || (runtimeStatus instanceof UnsupportedAbi));
				// restart is decided from the state before this update, so the busy flag it reads
				// is the old one.
				MutableStateFlow mutableStateFlow;
				Object current;
				// copyState works from the value just read, so a lost race recomputes from the
				// newer state instead of writing over it.
				do {
					mutableStateFlow = reposViewModel.state;
				} while (!mutableStateFlow.compareAndSet(current = mutableStateFlow.getValue(), AgentUiState.copyState((AgentUiState) current, runtimeStatus, null, null, null, 0L, false, false, false, null, null, 1022)));
				if (restart) {
					// Setup is launched in the view model's scope, and only after the new status
					// has been stored; markLoading runs as soon as the launch call returns.
					BuildersKt.launch(ViewModelKt.getViewModelScope(reposViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SetupAgentJob(reposViewModel));
					reposViewModel.markLoading();
				}
				return Unit.INSTANCE;
			}
			default: {
				UpdateEvent updateEvent = (UpdateEvent) value;
				MutableStateFlow stateFlow = this.viewModel.state;
				Object expected;
				AgentUiState currentState;
				// This is the same loop as above, storing the UpdateEvent through copyState with a
				// different trailing int.
				do {
					Object current;
					expected = current = stateFlow.getValue();
					currentState = (AgentUiState) current;
				} while (!stateFlow.compareAndSet(expected, AgentUiState.copyState(currentState, null, null, null, updateEvent, 0L, false, false, false, null, null, 1015)));
				return Unit.INSTANCE;
			}
		}
	}
}
