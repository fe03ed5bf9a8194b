/*
 * serializer() returns the same LocalRuntimeManifestSerializer.INSTANCE on every call, typed as
 * Y3.a_2.
 */
package app.runtime;

public final class ConfigSerializerCompanion {
    public final Y3.a_2 serializer() {
        return LocalRuntimeManifestSerializer.INSTANCE;
    }
}
