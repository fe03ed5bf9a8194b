package app.runtime;

public final class DefaultsCompanion {
    /**
     * Returns the shared NpmDistDtoSerializer.INSTANCE, not a new serializer.
     */
    public final Y3.a_2 serializer() {
        return NpmDistDtoSerializer.INSTANCE;
    }
}
