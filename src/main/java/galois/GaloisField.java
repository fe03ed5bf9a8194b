/*
 * Finite field of size elements, built from a primitive polynomial, with exponent and log tables
 * that turn multiplication and inversion into table lookups. The constructor fills both tables and
 * creates the constant zero and one polynomials for this field. Six shared instances and two
 * aliases are created when the class loads.
 */
package galois;

import app.opencode.util.CodecHelpers;
import app.runtime.Polynomial;

public final class GaloisField {
    public static final GaloisField FIELD_4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField FIELD_1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField FIELD_64 = new GaloisField(67, 64, 1);
    public static final GaloisField FIELD_16 = new GaloisField(19, 16, 1);
    public static final GaloisField FIELD_256_ZERO_BASE = new GaloisField(285, 256, 0);
    public static final GaloisField FIELD_256 = new GaloisField(301, 256, 1);
    public static final GaloisField field;
    public static final GaloisField small;
    public final int primitivePoly;
    public final int size;
    public final int generatorBase;
    public final int[] expTable;
    public final int[] logTable;
    public final Polynomial zero;
    public final Polynomial one;

    public GaloisField(int primitivePoly, int size, int generatorBase) {
        this.primitivePoly = primitivePoly;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];

        // Fill the exponent table by repeated doubling, reducing by the primitive polynomial
        int value = 1;
        // Example with FIELD_16 (19, 16): values run 1, 2, 4, 8, then 16 reaches size and becomes
        // (16 ^ 19) & 15 = 3, then 6, 12, 11 and so on, until expTable[15] wraps back to 1.
        for (int index = 0; index < size; index++) {
            this.expTable[index] = value;
            value <<= 1;
            if (value >= size) {
                value = (value ^ this.primitivePoly) & (this.size - 1);
            }
        }
        // Only the first size - 1 exponents are indexed, so logTable[1] stays 0 instead of being
        // overwritten by the wrapped expTable[size - 1]. logTable[0] holds no real log, and
        // inverse and multiply both handle 0 before reading it.
        for (int index = 0; index < this.size - 1; index++) {
            this.logTable[this.expTable[index]] = index;
        }
        this.zero = new Polynomial(this, new int[]{0});
        this.one = new Polynomial(this, new int[]{1});
    }

    public final int inverse(int value) {
        if (value == 0) {
            throw new ArithmeticException();
        }
        int log = this.logTable[value];
        // Relies on a^(size-1) = 1. In FIELD_16, inverse(2) has log 1 and exponent 14, and returns
        // 9; multiplying 2 by 9 in that field gives 1.
        int exponent = this.size - log - 1;
        return this.expTable[exponent];
    }

    public final int multiply(int left, int right) {
        if (left != 0 && right != 0) {
            int[] logTable = this.logTable;
            // Logs are added modulo size - 1. In FIELD_16, multiply(8, 3) sums logs 3 and 4 to 7
            // and returns expTable[7] = 11.
            int exponent = (logTable[left] + logTable[right]) % (this.size - 1);
            return this.expTable[exponent];
        }
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder append = new StringBuilder("GF(0x").append(Integer.toHexString(this.primitivePoly)).append(',');
        return CodecHelpers.appendIntChar(append, this.size, ')');
    }

    static {
        // Runs after all the static field initializers above it, so FIELD_256 and FIELD_64 are
        // already built when the aliases are set.
        GaloisField galoisField = FIELD_256;
        field = galoisField;
        small = FIELD_64;
    }
}
