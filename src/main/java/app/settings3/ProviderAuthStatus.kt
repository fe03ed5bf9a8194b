package app.settings3

/** Outcome of a provider sign-in or sign-out, shown once as a notice. */
enum class ProviderAuthStatus { CONNECTED, DISCONNECTED }

typealias ProviderAuthNotice = ProviderAuthStatus

/** The provider sign-in dialog's state. */
typealias AuthUiState = ProviderAuthDialogState
