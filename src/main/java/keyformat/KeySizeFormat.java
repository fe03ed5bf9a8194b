/*
 * Protobuf message on the shaded protobuf runtime used by Tink, with two int fields: keySize_ as
 * field 2 and version_ as field 3. A single default instance is created and registered at class
 * load; newBuilder, parseFrom and the parser all start from it, and k answers the runtime's
 * numbered requests.
 */
package keyformat;

import com.google.crypto.tink.shaded.protobuf.E_2;
import com.google.crypto.tink.shaded.protobuf.Z_2;
import com.google.crypto.tink.shaded.protobuf.d0_2;
import com.google.crypto.tink.shaded.protobuf.j;
import com.google.crypto.tink.shaded.protobuf.q_2;
import com.google.crypto.tink.shaded.protobuf.x_2;
import com.google.crypto.tink.shaded.protobuf.y_2;
import enums.EnumIndex;

public final class KeySizeFormat extends y_2 {
    private static final KeySizeFormat DEFAULT_INSTANCE;
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    private static volatile Z_2 PARSER;
    public static final int VERSION_FIELD_NUMBER = 3;
    private int keySize_;
    private int version_;

    static {
        // The default instance must exist and be registered before newBuilder, parseFrom or k can
        // use DEFAULT_INSTANCE.
        KeySizeFormat keySizeFormat = new KeySizeFormat();
        DEFAULT_INSTANCE = keySizeFormat;
        y_2.w(KeySizeFormat.class, keySizeFormat);
    }

    public static KeySizeFormatBuilder newBuilder() {
        return (KeySizeFormatBuilder) DEFAULT_INSTANCE.j();
    }

    public static KeySizeFormat parseFrom(j data, q_2 extensionRegistry) throws E_2 {
        return (KeySizeFormat) y_2.u(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Static and writes keySize_ directly; a fresh message reports 0 from getKeySize until this is
     * called.
     */
    public static void setKeySize(KeySizeFormat keySizeFormat, int keySize) {
        keySizeFormat.keySize_ = keySize;
    }

    public final int getKeySize() {
        return this.keySize_;
    }

    @Override
    public final Object k(int i) {
        // Each request number maps through EnumIndex.ordinal to one of seven cases; any other
        // ordinal throws UnsupportedOperationException.
        switch (EnumIndex.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // field names are looked up by the message info
                return new d0_2(DEFAULT_INSTANCE, "", new Object[]{"keySize_", "version_"});
            case 3:
                return new KeySizeFormat();
            case 4:
                return new KeySizeFormatBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile read skips the lock once a parser exists,
                // and the second read under the class lock keeps two threads from each creating an
                // x_2.
                Z_2 parser = PARSER;
                if (parser != null) {
                    return parser;
                }
                Class cls = KeySizeFormat.class;
                synchronized (cls) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new x_2();
                        PARSER = parser;
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
