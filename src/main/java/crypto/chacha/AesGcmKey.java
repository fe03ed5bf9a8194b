/*
 * Holds an AES key for GCM use and picks the parameter spec that suits the running platform. The
 * constructor refuses to build unless CodecHelpers.isBoringSslFips(2) returns true. It then checks
 * the key length and wraps the bytes as an AES SecretKeySpec. createParameterSpec is static and
 * does not depend on any key instance.
 */
package crypto.chacha;

import app.dispatch.KeyTypeFactory;
import android.os.Build;
import app.opencode.util.CodecHelpers;
import platform.AndroidBuildCodes;
import validation.KeySizeValidator;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmKey {
    public static final KeyTypeFactory FACTORY = new KeyTypeFactory(2);
    public final SecretKeySpec keySpec;
    public final boolean initialized;

    public AesGcmKey(byte[] key) throws GeneralSecurityException {
        // The check runs before key is read, so a refused construction never touches the key
        // bytes.
        if (!CodecHelpers.isBoringSslFips(2)) {
            throw new GeneralSecurityException("Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available.");
        }
        KeySizeValidator.validate(key.length);
        this.keySpec = new SecretKeySpec(key, "AES");
        // initialized is true for every instance the constructor finishes; a failed check throws
        // before it is set.
        this.initialized = true;
    }

    /**
     * The whole iv array is used, from offset 0 to its length.
     */
    public static AlgorithmParameterSpec createParameterSpec(byte[] iv) {
        int length = iv.length;
        boolean useIvSpec = false;
        if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            int buildLevel = AndroidBuildCodes.API_LEVEL;
            boolean isAndroid = Objects.equals(System.getProperty("java.vendor"), "The Android Project");
            int apiLevel = -1;
            Integer sdkInt = null;
            if (isAndroid) {
                sdkInt = Build.VERSION.SDK_INT;
            }
            if (sdkInt != null) {
                apiLevel = sdkInt.intValue();
            }
            // old Android releases get a plain IV spec instead of a GCM spec
            if (apiLevel <= 19) {
                useIvSpec = true;
            }
        }
        // Example: on Android with SDK_INT 19 an IvParameterSpec is returned. With SDK_INT 21, or
        // on a JVM whose java.vendor differs, a GCMParameterSpec with a 128-bit tag is returned.
        if (useIvSpec) {
            return new IvParameterSpec(iv, 0, length);
        }
        return new GCMParameterSpec(128, iv, 0, length);
    }
}
