/*
 * Chooses which ChaCha20Cipher to build from a key: variant 0 yields the 96-bit-nonce form and any
 * other variant the 192-bit one. The secret goes to the KeyManager base, and each createCipher
 * call returns a new cipher.
 */
package crypto.chacha;

import app.dispatch.KeyManager;
import cipher.StreamCipher;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class ChaCha20KeyManager extends KeyManager {
    public final int variant;

    public ChaCha20KeyManager(byte[] secret, int variant) throws GeneralSecurityException {
        super(secret);
        this.variant = variant;
    }

    @Override // app.dispatch.KeyManager
    public final StreamCipher createCipher(byte[] key, int initialCounter) throws InvalidKeyException {
        // Every variant value other than 0 is folded to 1.
        switch (this.variant) {
            case 0:
                return new ChaCha20Cipher(key, initialCounter, 0);
            default:
                return new ChaCha20Cipher(key, initialCounter, 1);
        }
    }
}
