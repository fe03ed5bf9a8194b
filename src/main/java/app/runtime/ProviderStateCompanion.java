/*
 * Returns the OpenCodeRuntimeState serializer instance as its KSerializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class ProviderStateCompanion {

    public final KSerializer serializer() {
        return OpenCodeRuntimeState.$serializer.INSTANCE;
    }
}
