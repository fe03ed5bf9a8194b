/*
 * Failure result carrying an optional message, rendered as Failed(message=...).
 */
package app.runtime

data class FailedResult2(val message: String?) : OperationResult {
    override fun toString(): String = "Failed(message=$message)"
}
