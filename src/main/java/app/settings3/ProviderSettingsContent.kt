/*
 * Lays out the settings screen as lazy-list items: a header, the general section, the display
 * section and, when there are agents, the agent section. It holds no state of its own. Each value
 * and callback passes straight from the caller to the section composable that uses it, so a new
 * setting needs a parameter both here and in that section.
 */
package app.settings3

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import app.runtime.ChatAgent
import app.connection.ConnectionStatus
import app.preferences.ColorPalette
import app.preferences.ThemeMode

/**
 * Values and their change callbacks mostly come in pairs. The update, export and import states are
 * typed State<*> and are passed on without being read here.
 */
internal fun LazyListScope.settingsItems(
    agents: List<ChatAgent>,
    autoConnect: Boolean,
    onAutoConnectChange: (Boolean) -> Unit,
    serverUrl: String,
    onServerUrlChange: (String) -> Unit,
    defaultModel: String,
    serverHistory: List<String>,
    fontScale: Float,
    lineSpacing: Float,
    username: String,
    password: String,
    defaultAgent: String,
    workingDirectory: String,
    shell: String,
    language: String,
    onDefaultModelChange: (String) -> Unit,
    onFontScaleChange: (Float) -> Unit,
    onLineSpacingChange: (Float) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onDefaultAgentChange: (String) -> Unit,
    onWorkingDirectoryChange: (String) -> Unit,
    onShellChange: (String) -> Unit,
    onLanguageChange: (String) -> Unit,
    connectionStatus: ConnectionStatus,
    onTestConnection: () -> Unit,
    notificationsEnabled: Boolean,
    onNotificationsEnabledChange: (Boolean) -> Unit,
    darkTheme: Boolean,
    dynamicColor: Boolean,
    onFontFamilyChange: (String) -> Unit,
    fontFamily: String,
    fontSize: Float,
    themeMode: ThemeMode,
    colorPalette: ColorPalette,
    updateState: State<*>,
    exportState: State<*>,
    onThemeChange: (ThemeMode, ColorPalette) -> Unit,
    onFontSizeChange: (Float) -> Unit,
    onCheckUpdates: () -> Unit,
    onExport: () -> Unit,
    onImport: () -> Unit,
    keepScreenOn: Boolean,
    onKeepScreenOnChange: (Boolean) -> Unit,
    importState: State<*>,
    models: List<String>,
    selectedAgentId: String,
    selectedModel: String,
    selectedProvider: String,
    hiddenAgentIds: Set<String>,
    agentPrompt: String,
    onAgentSelect: (String) -> Unit,
    onModelSelect: (String, String) -> Unit,
    onAgentVisibilityChange: (String, Boolean) -> Unit,
    onAgentPromptChange: (String) -> Unit,
) {
    // Each section is a separate item, so the list composes and recycles the sections one at a
    // time.
    item { SettingsHeader() }
    item {
        // The arguments are positional, so their order must match GeneralSettingsSection's
        // parameters exactly. Neighbours of the same type, such as username and password or the
        // String callbacks, would swap silently without a compile error if they were reordered.
        GeneralSettingsSection(
            autoConnect,
            onAutoConnectChange,
            serverUrl,
            onServerUrlChange,
            defaultModel,
            serverHistory,
            fontScale,
            lineSpacing,
            username,
            password,
            defaultAgent,
            workingDirectory,
            shell,
            language,
            onDefaultModelChange,
            onFontScaleChange,
            onLineSpacingChange,
            onUsernameChange,
            onPasswordChange,
            onDefaultAgentChange,
            onWorkingDirectoryChange,
            onShellChange,
            onLanguageChange,
            connectionStatus,
            onTestConnection,
            notificationsEnabled,
            onNotificationsEnabledChange,
        )
    }
    item {
        // These are also positional. darkTheme and dynamicColor are adjacent Booleans, and the
        // three State<*> values share one type, so the order must follow DisplaySettingsSection's
        // declaration.
        DisplaySettingsSection(
            darkTheme,
            dynamicColor,
            onFontFamilyChange,
            fontFamily,
            fontSize,
            themeMode,
            colorPalette,
            updateState,
            exportState,
            onThemeChange,
            onFontSizeChange,
            onCheckUpdates,
            onExport,
            onImport,
            keepScreenOn,
            onKeepScreenOnChange,
            importState,
        )
    }
    // The agent section is only shown when there are agents to list
    if (agents.isNotEmpty()) {
        item {
            // These are positional as well. selectedAgentId, selectedModel, selectedProvider and
            // agentPrompt are all Strings, so each must sit in the slot the section declares for
            // it.
            AgentSettingsSection(
                agents,
                models,
                selectedAgentId,
                selectedModel,
                selectedProvider,
                hiddenAgentIds,
                agentPrompt,
                onAgentSelect,
                onModelSelect,
                onAgentVisibilityChange,
                onAgentPromptChange,
            )
        }
    }
}
