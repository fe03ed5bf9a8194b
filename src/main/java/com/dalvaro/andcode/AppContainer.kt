package com.dalvaro.andcode

import app.settings2.SettingsRepository
import app.settings2.SettingsStore

/** What the voice assistant service reads and switches: the settings and wake-word listening. */
class AppContainer(private val settingsStore: SettingsStore) {
    val settingsRepository = SettingsRepository(settingsStore)

    /** Turns wake-word listening on or off; the setting is saved, so it holds after a restart. */
    fun setListening(listening: Boolean) = settingsStore.setWakeWordEnabled(listening)
}
