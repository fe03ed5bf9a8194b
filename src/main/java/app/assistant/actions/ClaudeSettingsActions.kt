package app.assistant.actions

import app.runtime.DeviceItem

/**
 * What the Claude Code settings and system prompt screens can do, handed to them as one value. The
 * system prompt entries take a preset id; a null id selects no preset.
 */
class ClaudeSettingsActions(
    val onInstall: () -> Unit,
    val onUpdate: () -> Unit,
    val onSelectPermissionMode: (DeviceItem) -> Unit,
    val onSignIn: () -> Unit,
    val onSubmitCode: (String) -> Unit,
    val onCancelSignIn: () -> Unit,
    val onSignOut: () -> Unit,
    val onSelectSystemPrompt: (String?) -> Unit,
    val onSaveSystemPrompt: (String, String) -> Unit,
    val onDeleteSystemPrompt: (String) -> Unit,
)
