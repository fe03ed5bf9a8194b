package app.voice

import android.content.Context
import android.os.Bundle
import android.service.voice.VoiceInteractionSession
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.agent.status.PermissionMode
import app.agent.status.SessionClient
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The system assistant's session: listens, sends what was heard to the assistant's OpenCode
 * session, follows its events, speaks the reply, and lets the user answer permission requests by
 * voice or on screen. Its state is Compose state, read by the session's screen.
 */
class AssistantVoiceSession(context: Context) : VoiceInteractionSession(context) {
    private val app get() = context.applicationContext as AndCodeApplication

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val repository get() = app.agentConfig
    val tts = VoiceEngineHolder(context)
    val recognizer = SpeechRecognizerManager(context)

    val state = mutableStateOf(ListenState.IDLE)
    val transcript = mutableStateOf("")
    val partialText = mutableStateOf("")
    val response = mutableStateOf("")
    val errorMessage = mutableStateOf<String?>(null)
    val pendingPermission = mutableStateOf<PermissionRequest?>(null)

    /** The OpenCode session the exchanges go to; null until the first prompt creates it. */
    var sessionId: String? = null

    /** Ids of the reply's text parts, and their texts in arrival order. */
    val seenRequests = mutableSetOf<String>()
    val transcripts = linkedMapOf<String, String>()

    /** Ids of the user's messages in the session, whose text parts are not the reply. */
    val userMessageIds = mutableSetOf<String>()

    /** Set once the reply of the current exchange was taken (or the run failed), so it is spoken once. */
    var aborted = false
    var replyJob: Job? = null
    private var listenJob: Job? = null
    private var eventsJob: Job? = null

    var visible = false
    var speaking = false
    var bargedIn = false
    var wakeWordInterrupted = false

    /** The assistant's connection: the one chosen for the assistant, else the selected one. */
    val client: SessionClient?
        get() = repository.preferences.getString("assistant_runtime_id", null)?.let { app.connections().findConnection(it) }
            ?: app.connections().selectedFlow.value

    val workspacePath: String? get() = repository.preferences.getString("assistant_workspace_path", null)

    /** Lets the Compose screen run in the session's window, which belongs to no activity. */
    private val viewOwner = object : SavedStateRegistryOwner {
        val registry = LifecycleRegistry(this)
        val savedState = SavedStateRegistryController.create(this).apply { performRestore(null) }
        override val lifecycle: Lifecycle get() = registry
        override val savedStateRegistry: SavedStateRegistry get() = savedState.savedStateRegistry
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateContentView(): View = ComposeView(context).apply {
        setViewTreeLifecycleOwner(viewOwner)
        setViewTreeSavedStateRegistryOwner(viewOwner)
        setContent(PermissionScreenLambda(this@AssistantVoiceSession, 1) as @Composable () -> Unit)
    }

    override fun onShow(args: Bundle?, showFlags: Int) {
        super.onShow(args, showFlags)
        viewOwner.registry.currentState = Lifecycle.State.RESUMED
        // The wake word that asked for this session is answered.
        WakeWordService.instance?.activeAssistant = null
        if (visible && speaking) {
            // The wake word heard while speaking interrupts the reply and listens again.
            wakeWordInterrupted = true
            tts.playback.stop()
            return
        }
        visible = true
        val prefs = repository.preferences
        // Continuous conversation goes on in the last session; otherwise the first prompt starts one
        // (the id a show request carries is the request's own, not an OpenCode session).
        sessionId = if (prefs.getBoolean("continuous_conversation", false)) prefs.getString("assistant_session_id", null) else null
        val connection = client
        if (connection != null && eventsJob?.isActive != true) {
            eventsJob = scope.launch { runCatching { connection.events().collect(OpenCodeEventHandler(this@AssistantVoiceSession)) } }
        }
        startListening()
    }

    override fun onHide() {
        visible = false
        stopAll()
        super.onHide()
    }

    override fun onDestroy() {
        viewOwner.registry.currentState = Lifecycle.State.DESTROYED
        stopAll()
        scope.cancel()
        tts.engine.stop()
        super.onDestroy()
    }

    private fun stopAll() {
        listenJob?.cancel()
        replyJob?.cancel()
        eventsJob?.cancel()
        if (speaking) tts.playback.stop()
        recognizer.destroyRecognizer()
    }

    /** Listens for one utterance; what is heard answers a pending permission or becomes a prompt. */
    fun startListening() {
        listenJob?.cancel()
        if (speaking) {
            bargedIn = true
            // The reply is cut on purpose: its speaking ends with it rather than reporting a failed reply.
            replyJob?.cancel()
            tts.playback.stop()
        }
        errorMessage.value = null
        partialText.value = ""
        state.value = ListenState.LISTENING
        val language = Locale.getDefault().toLanguageTag()
        listenJob = scope.launch {
            channelFlow<RecognitionEvent> { this.startListening(recognizer, language) }.collect { event ->
                when (event) {
                    is PartialRecognitionResult -> partialText.value = event.text
                    is RecognitionResult -> heard(event.text)
                    is RecognitionError -> showError(event.message)
                    else -> Unit
                }
            }
        }
    }

    private fun heard(text: String) {
        transcript.value = text
        partialText.value = ""
        if (pendingPermission.value != null) {
            val mode = permissionModeOf(text)
            if (mode != null) respondPermission(mode) else showError(context.getString(R.string.voice_permission_not_understood))
            return
        }
        val connection = client ?: return showError(context.getString(R.string.voice_error_no_connection))
        seenRequests.clear()
        transcripts.clear()
        response.value = ""
        aborted = false
        state.value = ListenState.THINKING
        scope.launch { SessionStartCoroutine(this@AssistantVoiceSession, connection, text)() }
    }

    /** Answers the pending permission request with [mode]. */
    fun respondPermission(mode: PermissionMode) {
        val connection = client ?: return
        val request = pendingPermission.value ?: return
        scope.launch { PermissionReplyCoroutine(connection, request, mode, this@AssistantVoiceSession)() }
    }

    /** Speaks [text] with the engine the settings choose; false when it was not spoken to the end. */
    suspend fun speak(text: String): Boolean {
        val s = app.settingsStore().settingsFlow.value
        tts.reconfigure(
            TtsSettings(
                s.ttsProvider, s.ttsAndroidEngine, s.ttsSpeechRate, s.ttsPitch, s.ttsOpenAiApiKey, s.ttsOpenAiVoice,
                s.ttsOpenAiModel, s.ttsElevenLabsApiKey, s.ttsElevenLabsVoiceId, s.ttsElevenLabsModel,
            ).toConfig(),
        )
        bargedIn = false
        return try {
            tts.engine.sendMessage(text, QueueMode.FLUSH) { speaking = true }
        } finally {
            speaking = false
        }
    }

    fun showError(message: String) {
        errorMessage.value = message
        state.value = ListenState.ERROR
    }

    companion object {
        /** The answer a spoken reply gives to a permission request, or null if it gives none. */
        @JvmStatic
        fun permissionModeOf(text: String): PermissionMode? {
            val words = text.lowercase(Locale.ROOT).split(Regex("[^\\p{L}']+")).toSet()
            return when {
                "always" in words -> PermissionMode.ALWAYS
                words.any { it in setOf("no", "deny", "reject", "don't", "stop") } -> PermissionMode.REJECT
                words.any { it in setOf("yes", "allow", "approve", "ok", "okay", "once", "sure") } -> PermissionMode.ONCE
                else -> null
            }
        }
    }
}
