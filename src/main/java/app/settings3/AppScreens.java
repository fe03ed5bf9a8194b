package app.settings3;

import android.util.Log;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.agent.status.ConnectionManager;
import app.ui.WorkspaceUiState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Static helpers the compiled coroutines and screens share: raw {@code Result} values (a value, or a
 * failure made by {@link #wrapException}) and error reporting.
 */
public final class AppScreens {
    private AppScreens() {
    }

    /** Throws the exception a raw failure result carries; any other value passes. */
    public static void throwIfFailed(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** Same as {@link #throwIfFailed}, under the name the coroutine bodies use. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The raw failure result holding {@code error}, to be stored where a value would go. */
    public static Object wrapException(Throwable error) {
        return ResultKt.createFailure(error);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** Logs a failure that the caller deliberately does not rethrow. */
    public static void reportError(Throwable error) {
        Log.w("AndCode", "Background task failed", error);
    }

    /**
     * A prompt as stored: control characters other than line breaks and tabs dropped, Windows line
     * ends made plain, and surrounding blank space trimmed.
     */
    public static String sanitizePrompt(String prompt) {
        String text = prompt.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\t' || !Character.isISOControl(c)) {
                out.append(c);
            }
        }
        return out.toString().trim();
    }

    /** Route "settings-server-info"; see {@link SettingsRoutesKt#ServerInfoScreen}. */
    public static void ServerInfoScreen(ConnectionManager connections, Function0<Unit> onBack, Composer composer, int changed) {
        SettingsRoutesKt.ServerInfoScreen(connections, onBack, composer, changed);
    }

    /** The server overview the agents route opens: the same page as {@link #ServerInfoScreen}. */
    public static void agentOverviewScreen(ConnectionManager connections, Function0<Unit> onBack, Composer composer, int changed) {
        SettingsRoutesKt.ServerInfoScreen(connections, onBack, composer, changed);
    }

    /** Route "workspaces"; see {@link WorkspaceScreenKt#WorkspaceScreen}. */
    public static void WorkspaceScreen(WorkspaceUiState state, Function1 onSelectRuntime, Function1 onEditConnection,
            Function1 onDeleteConnection, Function2 onTestConnection, Function0 onRefresh, Function1 onOpenWorkspace,
            Function0 onPickDeviceFolder, Function0 onRequestStorageAccess, Function0 onOpenFolderPicker,
            Function1 onBrowseFolderInto, Function0 onBrowseFolderUp, Function0 onChooseFolder, Function0 onDismissFolderPicker,
            Function0 onDeviceStorageAccessChanged, Function1 onRemoveProject, Function1 onDeleteProjectFiles,
            Function1 onDismissDeleteFailure, Function0 onBack, Composer composer, int changed, int changed1) {
        WorkspaceScreenKt.WorkspaceScreen(state, onSelectRuntime, onEditConnection, onDeleteConnection, onTestConnection, onRefresh,
                onOpenWorkspace, onPickDeviceFolder, onRequestStorageAccess, onOpenFolderPicker, onBrowseFolderInto, onBrowseFolderUp,
                onChooseFolder, onDismissFolderPicker, onDeviceStorageAccessChanged, onRemoveProject, onDeleteProjectFiles,
                onDismissDeleteFailure, onBack, composer, changed, changed1);
    }

    /** A clickable settings row with an icon and a title; see {@link AppScreensKt#renderSettingRow}. */
    public static void LabeledRow(ImageVector icon, String title, Function0<Unit> onClick, Composer composer, int changed) {
        AppScreensKt.renderSettingRow(icon, title, null, null, onClick, composer, 0, 0b1100);
    }
}
