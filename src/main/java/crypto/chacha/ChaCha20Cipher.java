/*
 * Builds ChaCha20 and XChaCha20 input blocks for the StreamCipher base, which keeps keyWords and
 * initialCounter. The constructor accepts only 32-byte keys and turns them into key words with
 * ChaCha20Core.setupKey. buildState lays out a 16-word block of constants, eight key words, the
 * block counter and nonce words. nonceLength reports the nonce size in bytes that matches the word
 * count buildState checks.
 */
package crypto.chacha;

import cipher.StreamCipher;

import java.security.InvalidKeyException;
import java.util.Arrays;

public final class ChaCha20Cipher extends StreamCipher {
    // 0 selects ChaCha20 with a 96-bit nonce, any other value XChaCha20 with a 192-bit nonce
    public final int variant;

    public ChaCha20Cipher(byte[] key, int initialCounter, int variant) throws InvalidKeyException {
        super();
        this.variant = variant;
        // Any other length, such as a 16-byte key, throws InvalidKeyException before any key words
        // are stored.
        if (key.length != 32) {
            throw new InvalidKeyException("The key length in bytes must be 32.");
        }
        this.keyWords = ChaCha20Core.setupKey(key);
        this.initialCounter = initialCounter;
    }

    @Override // cipher.StreamCipher
    public final int[] buildState(int[] nonceWords, int initialCounter) {
        switch (this.variant) {
            case 0: {
                if (nonceWords.length != 3) {
                    // The message gives bits as words times 32, so a four-word nonce reports 128
                    // bits.
                    throw new IllegalArgumentException(String.format("ChaCha20 uses 96-bit nonces, but got a %d-bit nonce", Integer.valueOf(nonceWords.length * 32)));
                }
                // Block layout: constants first, the eight key words right after them, the counter
                // at word 12 and the three nonce words at 13 to 15. The layout only fits 16 words
                // if CONSTANTS holds four words.
                int[] result = new int[16];
                int[] keyWords = (int[]) this.keyWords;
                int[] constants = ChaCha20Core.CONSTANTS;
                System.arraycopy(constants, 0, result, 0, constants.length);
                System.arraycopy(keyWords, 0, result, constants.length, 8);
                result[12] = initialCounter;
                System.arraycopy(nonceWords, 0, result, 13, nonceWords.length);
                return result;
            }
            default: {
                if (nonceWords.length != 6) {
                    throw new IllegalArgumentException(String.format("XChaCha20 uses 192-bit nonces, but got a %d-bit nonce", Integer.valueOf(nonceWords.length * 32)));
                }
                int[] result = new int[16];
                int[] subKey = new int[16];
                int[] keyWords = (int[]) this.keyWords;
                int[] constants = ChaCha20Core.CONSTANTS;
                // The first four nonce words are mixed with the key by hChaCha20 to derive a key
                // for this nonce.
                System.arraycopy(constants, 0, subKey, 0, constants.length);
                System.arraycopy(keyWords, 0, subKey, constants.length, 8);
                subKey[12] = nonceWords[0];
                subKey[13] = nonceWords[1];
                subKey[14] = nonceWords[2];
                subKey[15] = nonceWords[3];
                ChaCha20Core.hChaCha20(subKey);
                // Moving words 12 to 15 into 4 to 7 lets copyOf take words 0 to 3 and 12 to 15 of
                // the mixed block as the eight-word derived key.
                subKey[4] = subKey[12];
                subKey[5] = subKey[13];
                subKey[6] = subKey[14];
                subKey[7] = subKey[15];
                int[] derivedKey = Arrays.copyOf(subKey, 8);
                System.arraycopy(constants, 0, result, 0, constants.length);
                System.arraycopy(derivedKey, 0, result, constants.length, 8);
                result[12] = initialCounter;
                // Word 13 is zero and the last two nonce words fill 14 and 15, which gives the
                // same counter-plus-nonce shape as the 96-bit case.
                result[13] = 0;
                result[14] = nonceWords[4];
                result[15] = nonceWords[5];
                return result;
            }
        }
    }

    @Override // cipher.StreamCipher
    public final int nonceLength() {
        switch (this.variant) {
            case 0:
                return 12;
            default:
                return 24;
        }
    }
}
