package app.runtime;

public final class CompanionSerializer {
    /**
     * Returns the shared AlwaysRuleSerializer.INSTANCE, not a new serializer.
     */
    public final Y3.a_2 serializer() {
        return AlwaysRuleSerializer.INSTANCE;
    }
}
