/*
 * Hands out GitHubReleaseDtoSerializer2.instance as this companion's kotlinx serializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class ServerConfigCompanion {
    public final KSerializer serializer() {
        return GitHubReleaseDtoSerializer2.instance;
    }
}
