package app.runtime;

public final class DefaultsCompanion {
    /**
     * Returns the shared NpmDistDtoSerializer.instance, not a new serializer.
     */
    public final Y3.a_2 serializer() {
        return NpmDistDtoSerializer.instance;
    }
}
