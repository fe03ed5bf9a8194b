/*
 * Exception that carries a FailureType status along with the usual message and optional cause.
 */
package app.agent.status

class AgentException(
    val status: FailureType,
    message: String,
    cause: Throwable?
) : Exception(message, cause)
