package app.chat

import java.util.Locale

/**
 * Tells transient connection failures (the server restarting, the network dropping, a gateway
 * that cannot reach the server yet) from every other error, by HTTP status or by message text.
 */
object ErrorClassifier {
    private val transientStatuses = setOf(408, 502, 503, 504)

    private val transientPhrases = listOf(
        "timeout", "timed out", "connection refused", "connection reset", "connection closed",
        "connection abort", "failed to connect", "unable to resolve host", "network is unreachable",
        "no route to host", "broken pipe", "stream was reset", "unexpected end of stream",
        "socket closed", "end of stream", "econnrefused", "econnreset",
    )

    fun classifyStatus(statusCode: Int): ErrorKind =
        if (statusCode in transientStatuses) ErrorKind.TRANSIENT_CONNECTION else ErrorKind.OTHER

    fun classifyMessage(message: String?): ErrorKind {
        val text = message?.lowercase(Locale.ROOT) ?: return ErrorKind.OTHER
        return if (transientPhrases.any { it in text }) ErrorKind.TRANSIENT_CONNECTION else ErrorKind.OTHER
    }

    fun classify(message: String?): ErrorKind = classifyMessage(message)
}
