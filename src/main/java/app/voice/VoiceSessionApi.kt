package app.voice

/**
 * sendMessage may suspend, while start and stop do not.
 */
interface VoiceSessionApi {
    suspend fun sendMessage(text: String, mode: QueueMode, onStart: () -> Unit): Boolean

    fun start()

    fun stop()
}

/** FLUSH drops what is queued or speaking before the new text; ADD speaks it after. */
enum class QueueMode { FLUSH, ADD }
