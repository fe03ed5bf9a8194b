package app.runtime

// The server name is single-quoted for the shell, with embedded quotes escaped.
suspend fun removeMcpServer(provider: ClaudeCodeProvider, serverName: String): Boolean =
    provider.host
        .runCommand(120, ClaudeCodeProvider.workingDirectory(provider), "/usr/bin/claude mcp remove '${serverName.replace("'", "'\\''")}' 2>&1")
        ?.let { true } ?: false
