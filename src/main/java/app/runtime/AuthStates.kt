package app.runtime

/** Where the Antigravity sign-in stands. */
interface AuthState {
    companion object {
        /** Not signed in, nothing started. */
        val PendingStatus: AuthState get() = app.runtime.PendingStatus
    }
}

object PendingStatus : AuthState

/** Where the Claude Code sign-in stands. */
interface BrowserLoginPending

object LoggedOut : BrowserLoginPending

/** A failed Claude Code sign-in with its output. */
typealias RunFailed = Failed

/** Where the install of the Antigravity CLI stands. */
interface ExecutionResult {
    companion object {
        /** Nothing installing. */
        val EmptyValue: ExecutionResult get() = NoExecution
    }
}

object NoExecution : ExecutionResult

/** The outcome of an operation of the agent screens. */
interface OperationResult

/** No Claude Code install or update running. */
object IdleStatus : InstallState
