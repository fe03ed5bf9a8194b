/*
 * Hands out LocalRuntimeUpdateJournalSerializer.INSTANCE as this companion's kotlinx serializer.
 */
package app.runtime;

import kotlinx.serialization.KSerializer;

public final class McpServerCompanion {
    public final KSerializer serializer() {
        return LocalRuntimeUpdateJournalSerializer.INSTANCE;
    }
}
