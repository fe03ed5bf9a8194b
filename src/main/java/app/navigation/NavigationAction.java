package app.navigation;

import app.agent.status.AgentId;
import app.agent.status.SessionClient;
import app.assistant.actions.RouteUrlCodec;
import app.chat.ChatUiState;
import java.util.Set;

public final class NavigationAction implements D3.a_2 {
    public final int kind;
    public final E1.J_2 navController;
    public final R.T0_2 state;

    public NavigationAction(E1.J_2 navController, R.X_2 mutableState, int kind) {
        this.kind = kind;
        this.navController = navController;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // state holds a ChatUiState for kind 0 and a SessionClient, or null, for any other kind.
        switch (this.kind) {
            case 0:
                H.v_2 config = AppScreenKt.config;
                // sessionDirectory wins, with selectedWorkspacePath as the fallback. If both are
                // null, or L3.r_2.n0 holds, the route is plain "terminal".
                String str = ((ChatUiState) this.state.getValue()).sessionDirectory;
                if (str == null) {
                    str = ((ChatUiState) this.state.getValue()).selectedWorkspacePath;
                }
                Set reserved = RouteUrlCodec.RESERVED;
                this.navController.l(str != null && !L3.r_2.n0(str) ? "terminal?directory=".concat(RouteUrlCodec.encodeUrlBase64(str)) : "terminal", new ActionDispatcher(0));
                return q3.y_2.a;
            default:
                H.v_2 config2 = AppScreenKt.config;
                SessionClient value = (SessionClient) this.state.getValue();
                // Only the CODEX agent routes to its own settings page. A null client routes to
                // providers.
                E1.J_2.m(this.navController, (value != null ? value.agentId() : null) == AgentId.CODEX ? "settings-agent-codex" : "settings-providers", null, 6);
                return q3.y_2.a;
        }
    }
}
