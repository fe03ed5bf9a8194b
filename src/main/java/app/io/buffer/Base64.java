/*
 * Builds once, at class load, the UTF-8 bytes of the standard 64-character alphabet ending in +
 * and /.
 */
package app.io.buffer;

import app.agent.status.EditorUtils;

public abstract class Base64 {

    public static final byte[] STANDARD_ALPHABET;

    static {
        ByteString empty = ByteString.EMPTY;
        STANDARD_ALPHABET = EditorUtils.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        EditorUtils.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
