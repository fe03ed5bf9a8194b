package app.settings3

/** The sign-in dialog's actions, handed to the screens as one value. */
data class ProviderAuthCallbacks(
    val onOpen: () -> Unit,
    val onSelectMethod: (Int) -> Unit,
    val onUpdateApiKey: (String) -> Unit,
    val onSubmit: () -> Unit,
    val onDismiss: () -> Unit,
    val onOpenUrl: (String) -> Unit,
)
