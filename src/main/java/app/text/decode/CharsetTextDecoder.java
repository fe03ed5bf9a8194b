package app.text.decode;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes raw bytes using a specific {@link Charset}.
 *
 * When {@link #strictMode} is false, malformed or unmappable input is reported as a
 * {@link CharacterCodingException}; when it is true, such input is replaced with
 * {@link #REPLACEMENT}.
 */
public final class CharsetTextDecoder implements TextDecoder {
    public static final String REPLACEMENT = String.valueOf('?');
    public final Charset charset;
    public final boolean strictMode;

    public CharsetTextDecoder(final Charset charset, final boolean strictMode) {
        this.charset = charset;
        this.strictMode = strictMode;
    }

    @Override
    public final String decode(final byte[] bytes) throws CharacterCodingException {
        CharsetDecoder decoder;
        final Charset charset = this.charset;
        if (!strictMode) {
            final CharsetDecoder $this$apply = charset.newDecoder();
            // In this mode a lone 0xFF byte under UTF-8 throws MalformedInputException.
            final CodingErrorAction err = CodingErrorAction.REPORT;
            $this$apply.onMalformedInput(err);
            $this$apply.onUnmappableCharacter(err);
            decoder = $this$apply;
        } else {
            final CharsetDecoder $this$apply2 = charset.newDecoder();
            final CodingErrorAction err = CodingErrorAction.REPLACE;
            $this$apply2.onMalformedInput(err);
            $this$apply2.onUnmappableCharacter(err);
            // The replacement must be legal for the charset, or replaceWith throws
            // IllegalArgumentException. Under UTF-8 a lone 0xFF decodes to "?".
            $this$apply2.replaceWith(REPLACEMENT);
            decoder = $this$apply2;
        }
        return decoder.decode(ByteBuffer.wrap(bytes)).toString();
    }
}
