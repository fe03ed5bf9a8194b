package app.install

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.io.File

/**
 * Tracks which speech models exist on disk and drives downloads.
 *
 * State for a language that has never been touched is inferred from the filesystem rather
 * than assumed, so a model fetched by an earlier run of the app shows as installed.
 *
 * @param context Android [Context] used to resolve the application's file storage directory.
 * @param scope The [CoroutineScope] on which model download jobs are launched.
 * @param client [OkHttpClient] used to download model archives from remote endpoints.
 */
class VoskModelStore(
    context: Context,
    private val scope: CoroutineScope,
    client: OkHttpClient,
) {
    /** Manages downloading and unpacking of Vosk model archives to disk. */
    val storage = ModelStorage(client, File(context.applicationContext.filesDir, "vosk"))

    /** A coroutine job responsible for the currently running model download, if any. */
    private var download: Job? = null

    /** Internal mutable state flow mapping each [Language] to its current [VoskModelState]. */
    private val state = MutableStateFlow(VoskModelCatalog.all.associate {
        // The disk is checked only here; afterwards the map changes only through updateState.
        it.language to if (storage.isInstalled(it)) InstalledState.INSTANCE else NotInstalled
    })

    /** Observable state map; emits the current [VoskModelState] for every supported language. */
    val stateFlow: StateFlow<Map<Language, VoskModelState>> = state.asStateFlow()

    /**
     * Downloads [spec] in the background and tracks its progress.
     *
     * Refuses to start a second download while one is already running.
     *
     * @param spec Metadata describing the model to download.
     * @return `true` if a new download was started, or `false` if a model install
     *     is already in progress and the request was rejected.
     */
    fun install(spec: VoskModelSpec): Boolean {
        // Only one download runs at a time across all languages. A completed or cancelled job lets
        // a new one start.
        if (download?.isActive == true) return false
        download = scope.launch {
            // A null fraction shows progress as unknown until the first usable event arrives.
            updateState(spec.language, Downloading(null))
            storage.install(spec) { event ->
                val progress = event as? DownloadProgress
                // A missing, zero or negative total gives null, as does any event that is not
                // DownloadProgress. Overshoot is clamped: 3 MB read of a 2 MB total shows 1.0.
                val fraction = progress?.total?.takeIf { it > 0 }
                    ?.let { progress.bytes.toFloat() / it }?.coerceIn(0f, 1f)
                updateState(spec.language, Downloading(fraction))
            }.onSuccess {
                updateState(spec.language, InstalledState.INSTANCE)
            }.onFailure {
                Log.e("VoskModelStore", "Model install failed for ${spec.language.code}", it)
                // Failed keeps only the message; the full exception goes to the log.
                updateState(spec.language, Failed(it.message))
            }
        }
        return true
    }

    /**
     * Updates the install state for [language] and publishes a new state map.
     *
     * @param language The language whose state should be updated.
     * @param newState The new [VoskModelState] to associate with [language].
     */
    private fun updateState(language: Language, newState: VoskModelState) {
        // Builds a new map each time. StateFlow skips values equal to the current one, so
        // repeating an identical state emits nothing.
        state.value = state.value + (language to newState)
    }
}
