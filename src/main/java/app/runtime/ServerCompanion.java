/*
 * Hands out CustomProviderDefinitionSerializer.INSTANCE as this companion's kotlinx serializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class ServerCompanion {
    public final KSerializer serializer() {
        return CustomProviderDefinitionSerializer.INSTANCE;
    }
}
