/*
 * Hands out GitHubReleaseDtoSerializer.INSTANCE as this companion's kotlinx serializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class ServerInfoCompanion {
    public final KSerializer serializer() {
        return GitHubReleaseDtoSerializer.INSTANCE;
    }
}
