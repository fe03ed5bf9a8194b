/*
 * Update event naming a failed operation and its message. Equality and hashing use both fields,
 * and toString prints the event as Failed(...).
 */
package app.runtime

class OperationFailed(val operation: String, val message: String) : UpdateEvent {
    override fun toString() = "Failed(operation=" + operation + ", message=" + message + ")"
    override fun hashCode() = 31 * operation.hashCode() + message.hashCode()
    override fun equals(other: Any?) = this === other || other is OperationFailed && operation == other.operation && message == other.message
}
