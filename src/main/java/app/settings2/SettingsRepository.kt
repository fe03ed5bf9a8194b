package app.settings2

import kotlinx.coroutines.flow.StateFlow

/** Read access to the current settings next to the [store] that writes them. */
class SettingsRepository(val store: SettingsStore) {
    val settingsState: StateFlow<AgentSettings> get() = store.settingsFlow

    fun currentState(): AgentSettings = store.settingsFlow.value

    companion object {
        /**
         * Brings a toggled key set to [desired] by calling [toggle] once for each "providerId/modelId"
         * key that is in only one of the two: first the keys to drop, then the keys to add.
         */
        fun syncToggles(current: Set<String>, desired: List<String>, toggle: (String, String) -> Unit) {
            val wanted = desired.toSet()
            val changed = current.filter { it !in wanted } + desired.filter { it !in current }.distinct()
            changed.forEach { key -> toggle(key.substringBefore('/', key), key.substringAfter('/', key)) }
        }
    }
}
