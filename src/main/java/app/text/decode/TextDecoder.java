package app.text.decode;

import java.nio.charset.CharacterCodingException;

/** Decodes raw bytes into a [String] according to a [Charset] rule. */
public interface TextDecoder {
    /** Decode [bytes] using the configured charset, or report a [CharacterCodingException]. */
    String decode(byte[] bytes) throws CharacterCodingException;
}
