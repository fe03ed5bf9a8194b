package app.settings

/** The settings screens' view model: providers, GitHub, voice and assistant settings. */
typealias SettingsViewModel = app.settings3.ProviderAuthViewModel2
