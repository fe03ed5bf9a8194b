/*
 * Builds the connection profile for the on-device server from the runtime directory's metadata and
 * password, and hands it to a ProfileSession with ProtocolDetectingOpenCodeApi.
 */
package app.runtime

import app.agent.status.AgentId
import app.agent.status.ProviderLocation
import app.session.ProfileSession
import android.content.Context
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.serialization.json.Json
import java.io.File

/**
 * The OpenCode server the app runs on the device, reached on 127.0.0.1 at the installed port with
 * the generated server password.
 */
class LocalConnection private constructor(profile: ConnectionProfile) :
    ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL, AgentId.OPEN_CODE) {

    /**
     * The app's files dir plus "runtime" is the directory profileFor reads metadata.json and the
     * server password from.
     */
    constructor(context: Context) : this(profileFor(File(context.filesDir, "runtime")))

    companion object {
        const val ID = "local"

        // Unknown keys are ignored, so extra fields in metadata.json don't make decoding fail.
        private val json = Json { ignoreUnknownKeys = true }

        fun profileFor(runtimeDir: File): ConnectionProfile {
            // Any failure, whether a missing file or malformed JSON, yields null, and the URL
            // falls back to DEFAULT_PORT.
            val metadataPort = runCatching {
                json.decodeFromString(LocalRuntimeMetadata.serializer(), File(runtimeDir, "metadata.json").readText()).port
            }.getOrNull()
            return ConnectionProfile(
                id = ID,
                name = "On this device",
                baseUrl = "http://127.0.0.1:" + (metadataPort ?: LocalRuntimeReleaseClient.DEFAULT_PORT) + "/",
                username = "opencode",
                password = RuntimeUtils.shared.serverPassword(runtimeDir),
            )
        }
    }
}
