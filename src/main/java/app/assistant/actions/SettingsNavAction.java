package app.assistant.actions;

import E1.J_2;

/**
 * Navigation callback: {@code kind} picks either going back or opening one of the settings routes.
 */
public final class SettingsNavAction implements D3.a_2 {
    /**
     * Values 3 to 6, 8 to 12, 15, 16 and 20 open a route. Every other value calls n() on the
     * navigator, including anything outside 0 to 26.
     */
    public final int kind;
    public final J_2 navigator;

    /**
     * The parameter order (navigator, kind) is the reverse of the field order, so callers pass the
     * navigator first.
     */
    public SettingsNavAction(J_2 navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke() {
        // Every branch returns the same unit value, so callers can't tell from the result which
        // branch ran. Kinds 11 and 15 open the same route.
        switch (kind) {
            case 0:
                navigator.n();
                return q3.y_2.a;
            case 1:
                navigator.n();
                return q3.y_2.a;
            case 2:
                navigator.n();
                return q3.y_2.a;
            case 3:
                // Every route opened here passes the same trailing arguments, null and 6. Only the
                // route string changes between cases.
                J_2.m(navigator, "settings-agent-opencode", null, 6);
                return q3.y_2.a;
            case 4:
                J_2.m(navigator, "settings-agent-claude", null, 6);
                return q3.y_2.a;
            case 5:
                J_2.m(navigator, "settings-agent-antigravity", null, 6);
                return q3.y_2.a;
            case 6:
                J_2.m(navigator, "settings-agent-codex", null, 6);
                return q3.y_2.a;
            case 7:
                navigator.n();
                return q3.y_2.a;
            case 8:
                J_2.m(navigator, "android-setup", null, 6);
                return q3.y_2.a;
            case 9:
                J_2.m(navigator, "settings-providers", null, 6);
                return q3.y_2.a;
            case 10:
                J_2.m(navigator, "settings-model-visibility", null, 6);
                return q3.y_2.a;
            case 11:
                J_2.m(navigator, "settings-system-prompt", null, 6);
                return q3.y_2.a;
            case 12:
                J_2.m(navigator, "settings-mcp", null, 6);
                return q3.y_2.a;
            case 13:
                navigator.n();
                return q3.y_2.a;
            case 14:
                navigator.n();
                return q3.y_2.a;
            case 15:
                J_2.m(navigator, "settings-system-prompt", null, 6);
                return q3.y_2.a;
            case 16:
                J_2.m(navigator, "settings-mcp-claude", null, 6);
                return q3.y_2.a;
            case 17:
                navigator.n();
                return q3.y_2.a;
            case 18:
                navigator.n();
                return q3.y_2.a;
            case 19:
                navigator.n();
                return q3.y_2.a;
            case 20:
                J_2.m(navigator, "settings-mcp-antigravity", null, 6);
                return q3.y_2.a;
            case 21:
                navigator.n();
                return q3.y_2.a;
            case 22:
                navigator.n();
                return q3.y_2.a;
            case 23:
                navigator.n();
                return q3.y_2.a;
            case 24:
                navigator.n();
                return q3.y_2.a;
            case 25:
                navigator.n();
                return q3.y_2.a;
            case 26:
                navigator.n();
                return q3.y_2.a;
            // This branch catches negative kinds and kinds above 26, so an unknown kind never
            // throws.
            default:
                navigator.n();
                return q3.y_2.a;
        }
    }
}
