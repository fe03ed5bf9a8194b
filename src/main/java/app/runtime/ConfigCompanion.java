/*
 * Hands out GitHubReleaseAssetDtoSerializer2.INSTANCE as this companion's kotlinx serializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class ConfigCompanion {
    public final KSerializer serializer() {
        return GitHubReleaseAssetDtoSerializer2.INSTANCE;
    }
}
