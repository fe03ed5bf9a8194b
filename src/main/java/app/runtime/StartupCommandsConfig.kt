package app.runtime

import kotlinx.serialization.Serializable

/** Startup commands read from `.and-code/startup-commands.json` in the workspace. */
@Serializable data class StartupCommandsConfig(val commands: List<StartupCommand> = emptyList())
