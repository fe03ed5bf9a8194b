package app.routes

/** The routes that take the whole screen: the drawer can't be swiped open over them. */
fun fullScreenRoutes(): Set<String> = setOf(
    "onboarding",
    "android-setup",
    "terminal?directory={directory}",
    "guest-browser?url={url}",
    "code-viewer/{runtimeId}/{workspacePath}/{filePath}",
)
