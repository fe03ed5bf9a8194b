/*
 * Single function-typed callback that dispatches on branch to one settings member, casting
 * receiver and value to the types that member expects. Branches 1 to 6 edit or fill the pending
 * custom-provider dialog state, 8 deletes a stored provider, and 13 to 25 forward to preferences
 * setters. Branches 26 and 27 call suspend functions with a continuation passed in as value, and
 * 28 stores agent instructions. A wrong receiver or value type throws ClassCastException. Every
 * branch except 26 and 27 returns Unit.
 */
package app.assistant.actions

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.update
import app.settings2.AgentSettings
import app.settings3.CustomProviderDialogState
import app.settings3.ProviderAuthViewModel
import app.settings3.ProviderAuthViewModel2
import storage.writeString
import app.settings2.SettingsStore
import workspace.WorkspaceViewModel

// Callbacks bound to settings view models; the branch selects the target member.
internal class SettingsStringAction(
    private val branch: Int,
    private val receiver: Any,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (branch) {
            0 -> (receiver as ProviderAuthViewModel).updateApiKey(value as String)
            // The provider id changes only while creating a provider. When editing, or when no
            // session is pending, the current state is kept as it is.
            1 -> {
                val text = value as String
                (receiver as ProviderAuthViewModel2).pendingSession.update { current ->
                    current?.takeIf { !it.isEditing }?.copy(providerId = text) ?: current
                }
            }
            // it?.copy leaves a null session null, so edits made while no dialog is open are
            // dropped.
            2 -> {
                val text = value as String
                (receiver as ProviderAuthViewModel2).pendingSession.update { it?.copy(displayName = text) }
            }
            // Changing the base URL or the API key clears any earlier error.
            3 -> {
                val text = value as String
                (receiver as ProviderAuthViewModel2).pendingSession.update { it?.copy(baseUrl = text, error = null) }
            }
            // Editing the models text resets modelsChecked to false.
            4 -> {
                val text = value as String
                (receiver as ProviderAuthViewModel2).pendingSession.update { it?.copy(models = text, modelsChecked = false) }
            }
            5 -> {
                val text = value as String
                (receiver as ProviderAuthViewModel2).pendingSession.update { it?.copy(apiKey = text, error = null) }
            }
            6 -> (receiver as ProviderAuthViewModel2).let { vm ->
                val id = value as String
                // Opens the dialog in edit mode for the stored provider with this id, joining its
                // models as comma-separated text. An unknown id leaves pendingSession unchanged.
                vm.customProviderStore.providers().firstOrNull { it.id == id }?.let { provider ->
                    vm.pendingSession.value = CustomProviderDialogState(
                        providerId = provider.id,
                        displayName = provider.name,
                        baseUrl = provider.baseUrl,
                        models = provider.models.joinToString(", "),
                        isEditing = true,
                        isConnected = vm.providerRepository.isConnected(provider.id),
                    )
                }
            }
            7 -> (receiver as ProviderAuthViewModel2).selectProvider(value as String)
            // Saves every stored provider whose id differs from the trimmed value, then refreshes
            // state for that trimmed id.
            8 -> (receiver as ProviderAuthViewModel2).let { vm -> val id = value as String; vm.customProviderStore.save(vm.customProviderStore.providers().filterNot { it.id == id.trim() }); vm.refreshProviderState(id.trim()) }
            // Any Number is accepted; toInt truncates, so 1.9 selects method 1.
            9 -> (receiver as ProviderAuthViewModel2).selectAuthMethod((value as Number).toInt())
            10 -> (receiver as ProviderAuthViewModel2).updateApiKey(value as String)
            11 -> (receiver as ProviderAuthViewModel2).submitAuthCode(value as String)
            12 -> (receiver as ProviderAuthViewModel2).refreshProviderState(value as String)
            13 -> (receiver as ProviderAuthViewModel2).preferences.setTtsElevenLabsApiKey(value as String)
            14 -> (receiver as ProviderAuthViewModel2).preferences.setTtsElevenLabsVoiceId(value as String)
            15 -> (receiver as ProviderAuthViewModel2).preferences.setTtsElevenLabsModel(value as String)
            16 -> (receiver as ProviderAuthViewModel2).preferences.setTtsBargeInEnabled(value as Boolean)
            17 -> (receiver as ProviderAuthViewModel2).preferences.setContinuousConversation(value as Boolean)
            18 -> (receiver as ProviderAuthViewModel2).preferences.setTtsEnabled(value as Boolean)
            19 -> (receiver as ProviderAuthViewModel2).preferences.setTtsProvider(value as String)
            // The engine value may be null, and null is passed to the setter as it is.
            20 -> (receiver as ProviderAuthViewModel2).preferences.setTtsAndroidEngine(value as String?)
            21 -> (receiver as ProviderAuthViewModel2).preferences.setTtsSpeechRate((value as Number).toFloat())
            22 -> (receiver as ProviderAuthViewModel2).preferences.setTtsPitch((value as Number).toFloat())
            23 -> (receiver as ProviderAuthViewModel2).preferences.setTtsOpenAiApiKey(value as String)
            24 -> (receiver as ProviderAuthViewModel2).preferences.setTtsOpenAiVoice(value as String)
            25 -> (receiver as ProviderAuthViewModel2).preferences.setTtsOpenAiModel(value as String)
            // Suspend references are invoked with the caller's continuation.
            26 -> {
                // The cast treats the suspend reference as a one-argument function of its
                // continuation. Its result, which may be COROUTINE_SUSPENDED, is returned directly
                // instead of Unit.
                val call = (receiver as AgentSettings)::refresh as (Continuation<Any?>) -> Any?
                return call(value as Continuation<Any?>)
            }
            27 -> {
                val call = (receiver as AgentSettings)::reload as (Continuation<Any?>) -> Any?
                return call(value as Continuation<Any?>)
            }
            // Writes the text under agent_instructions in the agent prefs, then copies it into the
            // in-memory state so observers of state see it.
            28 -> (receiver as SettingsStore).let { store -> val text = value as String; store.prefs.agent.writeString("agent_instructions", text); store.state.update { it.copy(agentInstructions = text) } }
            else -> (receiver as WorkspaceViewModel).profileStore.update(value as String)
        }
        return Unit
    }
}
