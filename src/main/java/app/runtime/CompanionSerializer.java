/*
 * Each serializer() call hands back the same AlwaysRuleSerializer.INSTANCE.
 */
package app.runtime;

public final class CompanionSerializer {
    public final kotlinx.serialization.KSerializer serializer() {
        return AlwaysRuleSerializer.INSTANCE;
    }
}
