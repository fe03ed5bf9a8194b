package com.dalvaro.andcode.feature.wakeword

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.install.ActiveAssistantTimeout
import app.install.InstallLanguages
import app.install.Language
import app.install.PhraseUtils
import app.install.VoskModelSpec
import app.install.WakeWordDetection
import app.voice.AssistantRoleUtils
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.vosk.Model
import org.vosk.Recognizer
import java.util.Locale

/**
 * Listens for the wake phrase with the offline model of the chosen language while it runs in the
 * foreground. Hearing the phrase asks the voice interaction service to show the assistant
 * (SHOW_ASSISTANT); [activeAssistant] holds the phrase until the assistant answers or the wait
 * times out.
 */
class WakeWordService : Service() {
    /** The phrase whose assistant is awaited, or null when none is. */
    @Volatile
    var activeAssistant: String? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var listenJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AssistantRoleUtils.startWakeWordForeground(this, notification())
        // A restart by the system brings no intent: the language is then the one the settings hold.
        val languageId = intent?.getStringExtra(EXTRA_LANGUAGE) ?: (application as AndCodeApplication).settingsStore().settingsFlow.value.wakeWordModelLanguage
        val language = Language.fromId(languageId) ?: InstallLanguages.languageFor(Locale.getDefault())
        listenJob?.cancel()
        listenJob = scope.launch { listen(language) }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        if (instance === this) instance = null
        super.onDestroy()
    }

    private fun notification() = run {
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.wake_word_channel), NotificationManager.IMPORTANCE_LOW),
        )
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_andcode)
            .setContentTitle(getString(R.string.wake_word_notification_title))
            .setContentText(getString(R.string.wake_word_notification_text))
            .setOngoing(true)
            .build()
    }

    /** Feeds the microphone to the recogniser until the service stops; needs the installed model. */
    @SuppressLint("MissingPermission")
    private suspend fun listen(language: Language) {
        val app = application as AndCodeApplication
        val storage = app.voskModels.storage
        val spec = VoskModelSpec.from(language)
        if (!storage.isInstalled(spec)) {
            Log.e(TAG, "No wake word model for ${language.code}")
            stopSelf()
            return
        }
        val settings = app.settingsStore().settingsFlow.value
        val phrase = PhraseUtils.normalizePhrase(settings.wakeWordPhrase).trim()
        val size = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096)
        val record = AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        try {
            Model(storage.fileFor(spec).absolutePath).use { model ->
                Recognizer(model, SAMPLE_RATE.toFloat(), PhraseUtils.serializePhrase(phrase)).use { recognizer ->
                    recognizer.setWords(true)
                    record.startRecording()
                    val buffer = ByteArray(size)
                    // This start's own job: a new start (another phrase) cancels it, so only one loop reads.
                    while (currentCoroutineContext().isActive) {
                        val read = record.read(buffer, 0, buffer.size)
                        if (read < 0) break
                        if (read > 0 && recognizer.acceptWaveForm(buffer, read)) {
                            val detection = detect(recognizer.result, phrase) ?: continue
                            if (detection.confidence >= 1f - settings.wakeWordSensitivity) onDetected(detection)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Wake word listening failed", e)
            stopSelf()
        } finally {
            runCatching { record.stop() }
            record.release()
        }
    }

    /** Asks for the assistant unless one is already awaited, and gives up after a while. */
    internal fun onDetected(detection: WakeWordDetection) {
        if (activeAssistant != null) return
        activeAssistant = detection.phrase
        sendBroadcast(Intent(ACTION_SHOW_ASSISTANT).setPackage(packageName))
        scope.launch { ActiveAssistantTimeout.await(this@WakeWordService, detection.phrase) }
    }

    companion object {
        private const val TAG = "WakeWordService"
        private const val CHANNEL_ID = "wake_word"
        const val SAMPLE_RATE = 16000
        const val EXTRA_LANGUAGE = "wake_word_model_language"
        const val ACTION_SHOW_ASSISTANT = "com.dalvaro.andcode.action.SHOW_ASSISTANT"

        /** The running service, or null. */
        @JvmField
        @Volatile
        var instance: WakeWordService? = null

        /**
         * The phrase in a recogniser result, with the mean confidence of its words (1 when the
         * result has no word list); null when the text does not contain the phrase.
         */
        @JvmStatic
        internal fun detect(result: String, phrase: String): WakeWordDetection? {
            val json = Json.parseToJsonElement(result).jsonObject
            val text = json["text"]?.jsonPrimitive?.contentOrNull.orEmpty()
            if (!" $text ".contains(" $phrase ")) return null
            val confidences = json["result"]?.jsonArray?.mapNotNull { it.jsonObject["conf"]?.jsonPrimitive?.floatOrNull }.orEmpty()
            return WakeWordDetection(phrase, if (confidences.isEmpty()) 1f else confidences.average().toFloat())
        }

        /** Starts listening in [languageId] (the device language when null); false if it cannot start. */
        @JvmStatic
        fun start(context: Context, languageId: String?): Boolean = runCatching {
            context.startForegroundService(Intent(context, WakeWordService::class.java).putExtra(EXTRA_LANGUAGE, languageId))
        }.isSuccess
    }
}

/** Lets the wake word ask again when the assistant for [phrase] never answered. */
fun cancelWakeWordRequest(phrase: String) {
    val service = WakeWordService.instance ?: return
    if (service.activeAssistant == phrase) service.activeAssistant = null
}
