/*
 * serializer() returns the same AlwaysRulesFileSerializer.INSTANCE on every call.
 */
package app.runtime;

public final class HealthCompanion {
    public final Y3.a_2 serializer() {
        return AlwaysRulesFileSerializer.INSTANCE;
    }
}
