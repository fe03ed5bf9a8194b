package app.settings

/** The poll step the settings bridge runs on each tick: [app.settings3.RunSuspendLambda]. */
typealias SettingsBridgeTask = app.settings3.RunSuspendLambda
