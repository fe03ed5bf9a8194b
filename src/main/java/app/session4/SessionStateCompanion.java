/*
 * Supplies EntrySerializer.INSTANCE as the serializer, the same object on every call.
 */
package app.session4;

import kotlinx.serialization.KSerializer;

public final class SessionStateCompanion {
    public final KSerializer serializer() {
        return EntrySerializer.INSTANCE;
    }
}
