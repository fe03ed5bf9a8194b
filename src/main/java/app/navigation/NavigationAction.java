/*
 * Navigation callback whose kind picks both the route and how the captured state is read. Kind 0
 * treats the state as ChatUiState and opens the terminal route. Any other kind treats it as a
 * possibly null SessionClient and opens a settings route.
 */
package app.navigation;

import app.agent.status.AgentId;
import app.agent.status.SessionClient;
import app.assistant.actions.RouteUrlCodec;
import app.chat.ChatUiState;
import java.util.Set;

public final class NavigationAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final androidx.navigation.NavController navController;
    public final androidx.compose.runtime.State state;

    public NavigationAction(androidx.navigation.NavController navController, androidx.compose.runtime.MutableState mutableState, int kind) {
        this.kind = kind;
        this.navController = navController;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                String str = ((ChatUiState) this.state.getValue()).getSessionDirectory();
                // The session directory wins; the selected workspace path is used only when the
                // directory is null.
                if (str == null) {
                    str = ((ChatUiState) this.state.getValue()).getSelectedWorkspacePath();
                }
                Set reserved = RouteUrlCodec.RESERVED;
                // A non-blank directory such as "/w" yields "terminal?directory=" plus its
                // RouteUrlCodec base64 encoding, while null or blank gives plain "terminal". An
                // ActionDispatcher(0) is passed along as the navigate option block.
                this.navController.navigate(str != null && !kotlin.text.StringsKt.isBlank(str) ? "terminal?directory=".concat(RouteUrlCodec.INSTANCE.encodeUrlBase64(str)) : "terminal", (kotlin.jvm.functions.Function1) new ActionDispatcher(0));
                return kotlin.Unit.INSTANCE;
            default:
                SessionClient value = (SessionClient) this.state.getValue();
                // A null client, or any agent other than CODEX, goes to "settings-providers".
                this.navController.navigate((value != null ? value.getAgent() : null) == AgentId.CODEX ? "settings-agent-codex" : "settings-providers");
                return kotlin.Unit.INSTANCE;
        }
    }
}
