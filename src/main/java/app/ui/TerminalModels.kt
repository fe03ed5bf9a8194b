package app.ui

import app.terminal.StyledLine

/** Where the terminal's shell is: starting, running, ended by itself, or failed to start. */
enum class StatusKind { STARTING, RUNNING, EXITED, FAILED }

/** Why the shell could not start: the runtime is not installed, or another error. */
enum class FailureKind { NOT_INSTALLED, ERROR }

/** One rendered row of the terminal, with its styles. */
typealias TerminalLine = StyledLine

typealias InstallState = app.runtime.InstallState
