/*
 * Execution state that carries a reason and a retryable flag.
 */
package app.schedule2

data class Blocked(
    val reason: String,
    val retryable: Boolean
) : ExecutionState
