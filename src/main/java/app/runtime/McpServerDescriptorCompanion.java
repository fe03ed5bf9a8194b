/*
 * Hands out GitHubReleaseAssetDtoSerializer.INSTANCE as this companion's kotlinx serializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class McpServerDescriptorCompanion {
    public final KSerializer serializer() {
        return GitHubReleaseAssetDtoSerializer.INSTANCE;
    }
}
