package app.webview;

import java.io.File;

import app.chat.StringRes;

/**
 * All state lives in statics, so every screen sees the same pending file and the same agent
 * visibility.
 */
public final class AgentState {
    public static final runtime.StateHolder agentVisibleState;
    public static final runtime.StateHolder busyState;
    public static final AgentState INSTANCE;
    public static final runtime.StateHolder pendingFileState;
    public static File agentFile;
    public static File tempFile;

    static {
        AgentState agentState = new AgentState();
        INSTANCE = agentState;
        runtime.RuntimeToken policy = runtime.RuntimeToken.STRUCTURAL;
        // At most one PendingFile is pending at a time, and null means none.
        runtime.StateHolder createState = runtime.ComposerUtils.mutableStateOf(null, policy);
        pendingFileState = createState;
        Boolean bool = Boolean.FALSE;
        runtime.StateHolder createState2 = runtime.ComposerUtils.mutableStateOf(bool, policy);
        agentVisibleState = createState2;
        runtime.StateHolder createState3 = runtime.ComposerUtils.mutableStateOf(bool, policy);
        busyState = createState3;
    }

    /**
     * Logs the pending file as "agent", then closes the agent view. Does nothing when neither is
     * set.
     */
    public static void handBack() {
        runtime.StateHolder pendingState = pendingFileState;
        PendingFile pendingFile = (PendingFile) pendingState.getValue();
        if (pendingFile != null) {
            StringRes.logFileEvent(pendingFile.file, "agent");
            pendingState.setValue(null);
        }
        if (((Boolean) agentVisibleState.getValue()).booleanValue()) {
            File file2 = agentFile;
            if (file2 != null) {
                // Logged before agentFile is cleared. If the view is visible with no file, it is
                // just closed.
                StringRes.logFileEvent(file2, "agent");
            }
            setAgentVisible(false);
            agentFile = null;
        }
    }

    /**
     * Same as handBack, except the pending file is logged as "dismissed".
     */
    public static void dismiss() {
        runtime.StateHolder pendingState = pendingFileState;
        PendingFile pendingFile = (PendingFile) pendingState.getValue();
        if (pendingFile != null) {
            StringRes.logFileEvent(pendingFile.file, "dismissed");
            pendingState.setValue(null);
        }
        if (((Boolean) agentVisibleState.getValue()).booleanValue()) {
            File file2 = agentFile;
            if (file2 != null) {
                StringRes.logFileEvent(file2, "agent");
            }
            setAgentVisible(false);
            agentFile = null;
        }
    }

    public static void setAgentVisible(boolean isVisible) {
        agentVisibleState.setValue(Boolean.valueOf(isVisible));
    }
}
