/*
 * Okio AsyncTimeout that closes its socket when the timeout fires and reports the timeout as a
 * SocketTimeoutException carrying any cause.
 */
package app.io.buffer

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import java.util.logging.Logger
import okio.AsyncTimeout

/**
 * Warnings go to the logger named okio.Okio.
 */
private val logger: Logger = Logger.getLogger("okio.Okio")

class SocketAsyncTimeout(
    private val socket: Socket,
) : AsyncTimeout() {
    override fun timedOut() {
        try {
            socket.close()
        } catch (thrown: Exception) {
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", thrown)
        } catch (thrown: AssertionError) {
            // Assertion errors are only logged when Util2 judges them ignorable; others propagate.
            if (Util2.isIgnorableAssertion(thrown)) {
                logger.log(Level.WARNING, "Failed to close timed out socket $socket", thrown)
            } else {
                throw thrown
            }
        }
    }

    override fun newTimeoutException(cause: IOException?): IOException = SocketTimeoutException("timeout").apply {
        if (cause != null) initCause(cause)
    }
}
