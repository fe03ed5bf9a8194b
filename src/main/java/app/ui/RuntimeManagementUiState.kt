package app.ui

import app.agent.status.RuntimeStatus
import app.runtime.AdbUpdateState
import app.runtime.LocalRuntimeDiagnostics
import app.runtime.UpdateEvent

/** UI-состояние экрана. Иммутабельно. */
data class RuntimeManagementUiState(
  val diagnostics: LocalRuntimeDiagnostics?,
  val runtimeStatus: RuntimeStatus,
  val lastOperation: UpdateEvent?,
  val isLoading: Boolean,
  val isDeleting: Boolean,
  val runtimeEnvironmentInstalled: Boolean,
  val fullDevelopmentToolsInstalled: Boolean,
  val showDeleteConfirmation: Boolean,
  val deleteCompleted: Boolean,
  val error: String?,
  val adbState: AdbUpdateState,
  val showAdbPairDialog: Boolean,
  val isAdbPairing: Boolean,
  val isAdbConnecting: Boolean,
)
