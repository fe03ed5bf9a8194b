/*
 * Immutable snapshot of a terminal screen, carrying its lines, cursor position, run status,
 * failure details, pending input and servers.
 */
package app.ui

import app.agent.status.WorkspaceRef

data class TerminalUiState(
    val lines: List<TerminalLine>,
    val cursorRow: Int,
    val cursorColumn: Int,
    val status: StatusKind,
    val exitCode: Int?,
    val failureKind: FailureKind?,
    val failureDetail: String?,
    val currentInput: String,
    val servers: List<app.terminal.TerminalServer>
)
