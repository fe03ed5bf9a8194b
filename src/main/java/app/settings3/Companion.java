/*
 * Returns the single GitHubAccountSerializer instance as this type's KSerializer.
 */
package app.settings3;

import kotlinx.serialization.KSerializer;

public final class Companion {
	public final KSerializer serializer() {
		return GitHubAccountSerializer.INSTANCE;
	}
}
