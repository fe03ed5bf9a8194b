/*
 * serializer() returns the shared ArchitectureSerializer.INSTANCE on every call, never a new one.
 */
package app.runtime;

public final class SerializerCompanion {
    public final Y3.a_2 serializer() {
        return ArchitectureSerializer.INSTANCE;
    }
}
