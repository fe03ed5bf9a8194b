/*
 * Holds agent view state in static fields: Compose states for a pending file, agent visibility and
 * busyState, plus plain File fields. handBack and dismiss first resolve the pending file by
 * logging it and clearing its state. Then, only when the agent view is visible, they log
 * agentFile, hide the view and drop agentFile. The two methods differ only in the label logged for
 * the pending file.
 */
package app.webview;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;

import java.io.File;

import app.chat.StringRes;

public final class AgentState {
    public static final MutableState<Boolean> agentVisibleState;
    public static final MutableState<Boolean> busyState;
    public static final AgentState INSTANCE;
    public static final MutableState<PendingFile> pendingFileState;
    /**
     * agentFile is a plain field, not snapshot state, so writing it alone does not go through the
     * snapshot system.
     */
    public static File agentFile;
    public static File tempFile;

    static {
        AgentState agentState = new AgentState();
        INSTANCE = agentState;
        // Structural equality means that setting a value equal to the current one is not recorded
        // as a change, so a repeated setAgentVisible(false) does not invalidate readers.
        SnapshotMutationPolicy policy = SnapshotStateKt.structuralEqualityPolicy();
        MutableState<PendingFile> createState = SnapshotStateKt.mutableStateOf(null, policy);
        pendingFileState = createState;
        Boolean bool = Boolean.FALSE;
        MutableState<Boolean> createState2 = SnapshotStateKt.mutableStateOf(bool, policy);
        agentVisibleState = createState2;
        MutableState<Boolean> createState3 = SnapshotStateKt.mutableStateOf(bool, policy);
        busyState = createState3;
    }

    public static void handBack() {
        MutableState<PendingFile> pendingState = pendingFileState;
        PendingFile pendingFile = (PendingFile) pendingState.getValue();
        if (pendingFile != null) {
            StringRes.logFileEvent(pendingFile.file, "agent");
            pendingState.setValue(null);
        }
        // When the view is hidden, agentFile is left as it is, even if it is non-null. The file is
        // logged before it is cleared, so the reference is still available to log.
        if (((Boolean) agentVisibleState.getValue()).booleanValue()) {
            File file2 = agentFile;
            if (file2 != null) {
                StringRes.logFileEvent(file2, "agent");
            }
            setAgentVisible(false);
            agentFile = null;
        }
    }

    public static void dismiss() {
        MutableState<PendingFile> pendingState = pendingFileState;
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
