package app.text.decode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Recognises names that denote UTF-8. */
public abstract class Utf8Charset {
    public static final int DEFAULT_FLAG = 0;

    static {
        Charset charset = StandardCharsets.UTF_8;
        // Reading these statics makes their classes initialise first.
        Object replacement = CharsetTextDecoder.REPLACEMENT;
        if (charset == null) {
            Charset.defaultCharset();
        }
        Charset name = charset;
        if (charset == null) {
            name = Charset.defaultCharset();
        }
        isUtf8((name == null ? Charset.defaultCharset() : name).name());
    }

    /**
     * Returns true if [name] denotes UTF-8 by canonical name or alias.
     *
     * @param name the charset name to check
     * @return true if name matches UTF-8 or any of its aliases
     */
    public static boolean isUtf8(final String name) {
        final Charset utf8 = StandardCharsets.UTF_8;
        return utf8.name().equalsIgnoreCase(name) || utf8.aliases().stream().anyMatch(new IgnoreCaseMatcher(name));
    }
}
