package andcode.support

import app.agent.status.FailureType
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

/** Checks on content the editor saves as text. */
object AppText {
    /**
     * Why [bytes] cannot be handled as editable text, or null when they can: more than 256 KiB
     * (the editing limit) is TOO_LARGE; a NUL byte or a sequence that is not UTF-8 marks binary
     * content, which is READ_ONLY.
     */
    @JvmStatic
    fun textProblem(bytes: ByteArray): FailureType? {
        if (bytes.size > 262_144) return FailureType.TOO_LARGE
        if (bytes.contains(0)) return FailureType.READ_ONLY
        return try {
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
            null
        } catch (e: CharacterCodingException) {
            FailureType.READ_ONLY
        }
    }
}
