/*
 * Returns the shared LocalFileEntry serializer instance as its KSerializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class PairingStateCompanion {

    public final KSerializer serializer() {
        return LocalFileEntry.$serializer.INSTANCE;
    }
}
