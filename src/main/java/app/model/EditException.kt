package app.model

import app.agent.status.FailureType

/** A file of the workspace could not be read or written for editing; [type] says why. */
class EditException(val type: FailureType, message: String, cause: Throwable?) : Exception(message, cause)

/**
 * Why [bytes] cannot be edited as text, or null when they can: content with NUL bytes or that is
 * not valid UTF-8 is binary, which the editor only shows (READ_ONLY).
 */
fun nonTextFailure(bytes: ByteArray): FailureType? {
    if (bytes.any { it == 0.toByte() }) return FailureType.READ_ONLY
    val decoder = Charsets.UTF_8.newDecoder()
    return if (runCatching { decoder.decode(java.nio.ByteBuffer.wrap(bytes)) }.isSuccess) null else FailureType.READ_ONLY
}
