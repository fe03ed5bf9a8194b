/*
 * Failure result holding a message, with equality and hashing based only on that message.
 */
package app.runtime

class FailedResult3(val message: String) : ExecutionResult {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FailedResult3) return false
    if (message != other.message) return false
    return true
  }

  override fun hashCode(): Int = message.hashCode()

  override fun toString(): String = "Failed(message=$message)"
}
