/*
 * Table built once when the class loads, sized to the number of AgentId values. It gives each
 * AgentId position a case number: positions 1, 0, 2 and 3 get 1, 2, 3 and 4, and any other
 * position stays 0.
 */
package app.navigation;

import app.agent.status.AgentId;
import app.agent.status.AgentIdCompanion;

public abstract class ProviderSwitchMap {
    public static final int[] $SwitchMap$app$agent$status$AgentId;

    static {
        int[] map = new int[AgentId.values().length];
        // Each store sits in its own try, so a NoSuchFieldError in one leaves the others filled.
        try {
            AgentIdCompanion companion = AgentId.Companion;
            map[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AgentIdCompanion companion = AgentId.Companion;
            map[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            AgentIdCompanion companion = AgentId.Companion;
            map[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            AgentIdCompanion companion = AgentId.Companion;
            map[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$agent$status$AgentId = map;
    }
}
