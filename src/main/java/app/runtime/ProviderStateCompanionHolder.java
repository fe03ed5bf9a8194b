/*
 * Returns the ClaudeSessionRecord serializer instance as its KSerializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class ProviderStateCompanionHolder {

    public final KSerializer serializer() {
        return ClaudeSessionRecord.$serializer.INSTANCE;
    }
}
