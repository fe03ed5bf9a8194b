package app.diagnostics

/**
 * The defaults mean nothing failed, nothing is running, and the turn is not completed.
 */
data class RunSignals(
  val providerFailed: Boolean = false,
  val providerError: String? = null,
  val runningTool: String? = null,
  val turnCompleted: Boolean = false
) {
  /** The newest assistant message ended with a provider error. */
  val hasProviderError: Boolean get() = providerFailed

  /** The turn has finished although no idle event said so. */
  val completionMissed: Boolean get() = turnCompleted
}
