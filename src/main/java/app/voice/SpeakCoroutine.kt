/*
 * Speaks a reply when the tts_enabled setting allows it, otherwise treats speaking as successful,
 * then picks the next listen state.
 */
package app.voice

import kotlinx.coroutines.delay

internal suspend fun speakText(owner: AssistantVoiceSession, text: String) {
    owner.state.value = ListenState.SPEAKING
    val spoke = if (owner.repository.preferences.getBoolean("tts_enabled", true)) {
        owner.speak(text)
    } else {
        true
    }
    // Exits are checked in order: a hidden session stops silently, a wake-word interruption clears
    // its flag and listens again, and a failed speak shows an error.
    if (!owner.visible) return
    if (owner.wakeWordInterrupted) {
        owner.wakeWordInterrupted = false
        owner.state.value = ListenState.DONE
        if (owner.visible) owner.startListening()
        return
    }
    if (!spoke) {
        owner.showError(owner.context.getString(2131756313))
        return
    }
    owner.state.value = ListenState.DONE
    if (owner.repository.preferences.getBoolean("continuous_conversation", false) && owner.visible) {
        // Visibility is checked again after the 300 ms pause because it may change during the
        // delay.
        delay(300L)
        if (owner.visible) owner.startListening()
    }
}
