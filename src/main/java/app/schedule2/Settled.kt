/*
 * Execution outcome that wraps a Completion value.
 */
package app.schedule2

data class Settled(val completion: Completion) : ExecutionOutcome
