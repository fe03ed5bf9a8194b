/*
 * Turns one integer, fixed when the object is built, into a single NavHostController call each
 * time invoke runs. Kinds 3 to 6, 8 to 12, 15, 16 and 20 navigate to a fixed route string, and
 * every other value calls navigateUp, including anything below 0 or above 26. Kinds 11 and 15 open
 * the same route, settings-system-prompt.
 */
package app.assistant.actions;

import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Navigation callback: {@code kind} picks either going back or opening one of the settings routes.
 */
public final class SettingsNavAction implements Function0<Unit> {
    /**
     * Picks the branch in invoke. Since it is final, one instance repeats the same navigation on
     * every call, and a different action needs a new instance.
     */
    public final int kind;
    public final NavHostController navigator;

    public SettingsNavAction(NavHostController navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    /**
     * Returns Unit.INSTANCE from every branch; the only effect is the call on navigator, made on
     * the calling thread.
     */
    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 1:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 2:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 3:
                // Routes are plain strings, so each must equal a route registered in the
                // controller's graph; navigate throws IllegalArgumentException when no destination
                // matches.
                navigator.navigate("settings-agent-opencode");
                return Unit.INSTANCE;
            case 4:
                navigator.navigate("settings-agent-claude");
                return Unit.INSTANCE;
            case 5:
                navigator.navigate("settings-agent-antigravity");
                return Unit.INSTANCE;
            case 6:
                navigator.navigate("settings-agent-codex");
                return Unit.INSTANCE;
            case 7:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 8:
                navigator.navigate("android-setup");
                return Unit.INSTANCE;
            case 9:
                navigator.navigate("settings-providers");
                return Unit.INSTANCE;
            case 10:
                navigator.navigate("settings-model-visibility");
                return Unit.INSTANCE;
            case 11:
                navigator.navigate("settings-system-prompt");
                return Unit.INSTANCE;
            case 12:
                navigator.navigate("settings-mcp");
                return Unit.INSTANCE;
            case 13:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 14:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 15:
                navigator.navigate("settings-system-prompt");
                return Unit.INSTANCE;
            case 16:
                // Agent MCP routes exist here only for claude and antigravity; kind 12 opens the
                // general settings-mcp route instead.
                navigator.navigate("settings-mcp-claude");
                return Unit.INSTANCE;
            case 17:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 18:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 19:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 20:
                navigator.navigate("settings-mcp-antigravity");
                return Unit.INSTANCE;
            case 21:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 22:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 23:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 24:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 25:
                navigator.navigateUp();
                return Unit.INSTANCE;
            case 26:
                navigator.navigateUp();
                return Unit.INSTANCE;
            // Any unlisted kind, such as -1 or 27, falls back to navigateUp like the explicit back
            // cases.
            default:
                navigator.navigateUp();
                return Unit.INSTANCE;
        }
    }
}
