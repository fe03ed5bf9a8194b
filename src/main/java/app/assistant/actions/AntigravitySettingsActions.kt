package app.assistant.actions

import app.runtime.AgentMode

/** What the Antigravity settings screen can do, handed to it as one value. */
class AntigravitySettingsActions(
    val onInstall: () -> Unit,
    val onUpdate: () -> Unit,
    val onSelectPermissionMode: (AgentMode) -> Unit,
    val onSignIn: () -> Unit,
    val onSubmitCode: (String) -> Unit,
    val onCancelSignIn: () -> Unit,
    val onSignOut: () -> Unit,
)
