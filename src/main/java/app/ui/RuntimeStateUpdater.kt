/*
 * Collects values into the shared lastOperationStateFlow of a RemoteConnectionViewModel. Kind 0
 * takes runtime statuses, 1 takes update events, and any other kind takes ADB states. Statuses
 * also end or fail a pending delete, and they trigger a result refresh once a busy runtime
 * settles.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.agent.status.Broken
import app.agent.status.Installing
import app.agent.status.NotInstalled
import app.agent.status.Ready
import app.agent.status.RuntimeStatus
import app.agent.status.Starting
import app.agent.status.Stopped
import app.agent.status.UnsupportedAbi
import app.agent.status.Updating
import app.runtime.AdbUpdateState
import app.runtime.LocalRuntimeDiagnostics
import app.runtime.UpdateEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RuntimeStateUpdater(
  val model: RemoteConnectionViewModel,
  val kind: Int,
) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    when (kind) {
      0 -> {
        val nextStatus = value as RuntimeStatus
        // The previous status is read before the update so the transition check below still sees
        // it.
        val previousStatus = model.lastOperationStateFlow.value.runtimeStatus
        // Diagnostics stay null if none were loaded; otherwise all fields are copied and only
        // status changes.
        model.lastOperationStateFlow.update { state ->
          state.copy(
            runtimeStatus = nextStatus,
            diagnostics =
              state.diagnostics?.let { current ->
                LocalRuntimeDiagnostics(
                  status = nextStatus,
                  abi = current.abi,
                  port = current.port,
                  runtimeBytes = current.runtimeBytes,
                  freeBytes = current.freeBytes,
                  process = current.process,
                  tools = current.tools,
                  version = current.version,
                  logTail = current.logTail,
                  collectedAtMillis = current.collectedAtMillis,
                  restartCount = current.restartCount,
                  lastExitCode = current.lastExitCode,
                  lastExitAtMillis = current.lastExitAtMillis,
                )
              },
          )
        }
        val m = model.lastOperationStateFlow.value
        val deleted = nextStatus is NotInstalled

        val completedDelete = deleted && m.isDeleting
        if (completedDelete) {
          // Reaching NotInstalled while deleting cancels and clears the load job and marks the
          // delete complete.
          model.loadJob?.cancel()
          model.loadJob = null
          model.lastOperationStateFlow.update {
            it.copy(
              isDeleting = false,
              deleteCompleted = true,
              error = null,
            )
          }
        } else if (nextStatus is Broken && m.isDeleting) {
          // A Broken status during a delete stops it and shows the broken reason as the error.
          model.loadJob?.cancel()
          model.loadJob = null
          model.lastOperationStateFlow.update {
            it.copy(isDeleting = false, error = nextStatus.reason)
          }
        }

        val wasWorking =
          previousStatus is Installing ||
            previousStatus is Starting ||
            previousStatus is Updating
        val reachedSteadyState =
          nextStatus is Ready ||
            nextStatus is Stopped ||
            nextStatus is Broken ||
            deleted || nextStatus is UnsupportedAbi
        // Installing then Ready launches ActionResultUpdater; Ready then Stopped does not.
        if (wasWorking && reachedSteadyState) {
          model.viewModelScope.launch { ActionResultUpdater(model).run() }
        }
      }
      1 -> {
        val event = value as UpdateEvent
        model.lastOperationStateFlow.update { state -> state.copy(lastOperation = event) }
      }
      else -> {
        val nextState = value as AdbUpdateState
        model.lastOperationStateFlow.update { current -> current.copy(adbState = nextState) }
      }
    }
  }
}
