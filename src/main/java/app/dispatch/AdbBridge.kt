/*
 * Runs parameterless callbacks through one callable-reference subclass. Each instance is bound to
 * a receiver, and invoke picks a branch by the kind given at construction, casts the receiver to
 * the type that branch expects and acts on it. The branches cover content capture and focus on
 * views, MCP server reloads, local runtime metrics, assistant launch, key store cleanup, voice
 * session control, updater dismissal and an OAuth step in agent setup. A receiver of the wrong
 * type for its kind throws a cast exception on invoke.
 */
package app.dispatch

import andcode.support.Updater
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.core.view.ViewCompat as ContentCaptureCompat
import android.view.View as HostView
import androidx.core.view.contentcapture.ContentCaptureSessionCompat as ContentCaptureWrapper
import app.github.GitHubStarRepository
import app.launch.ActivityHelper
import app.prefs.EncryptedPrefsProvider
import app.runtime.CompositeOutput.Companion as ChatUtils
import app.runtime.LocalOpenCodeServer
import app.runtime.LocalRuntimeManager
import app.runtime.LocalRuntimeProcessMetrics
import app.runtime.McpConfigWriter
import app.runtime.ReadChildPidsRef
import app.runtime.DispatchFunction
import app.settings3.AgentSetupViewModel
import app.settings3.AgentScreen as ProcessInfo
import app.settings3.runMcpAuth
import app.voice.AssistantVoiceSession
import com.dalvaro.andcode.MainActivity
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.security.KeyStore
import java.util.UUID
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound no-argument callable references; [kind] selects which target is invoked on the receiver. */
class AdbBridge(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {

    /**
     * The result is whatever the chosen branch yields: a wrapper, metrics, a Boolean, a reload
     * result, or Unit for branches that only act.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val view = receiver as View
            val sdk = Build.VERSION.SDK_INT
            // The view is marked important for content capture only from API 30 up; on older
            // devices this step is skipped.
            if (sdk >= 30) {
                ContentCaptureCompat.setImportantForContentCapture(view, 1)
            }
            var wrapper: ContentCaptureWrapper? = null
            // Below API 29, or when the view has no capture session, the branch returns null.
            if (sdk >= 29) {
                val session = view.contentCaptureSession
                if (session != null) {
                    wrapper = ContentCaptureWrapper.toContentCaptureSessionCompat(session, view)
                }
            }
            wrapper
        }
        1 -> {
            val view = receiver as HostView
            // Focus is cleared when the view or one of its descendants holds it; otherwise nothing
            // changes.
            if (view.isFocused || view.hasFocus()) {
                view.clearFocus()
            }
            Unit
        }
        3 -> (receiver as McpConfigWriter).reloadServers()
        4 -> (receiver as McpConfigWriter).reloadServers()
        5 -> (receiver as McpConfigWriter).reloadServers()
        6 -> (receiver as LocalRuntimeManager).emitIfChanged()
        7 -> {
            val server = receiver as LocalOpenCodeServer
            // Every server field below is read inside one hold of the server's monitor.
            synchronized(server) {
                // A process that has exited counts as absent, so pid and memory become null and
                // uptime stays 0.
                val process = server.process?.takeIf { it.isAlive }
                val pid = process?.let { ProcessInfo.pidOf(it) }
                val rssBytes = pid?.let { ChatUtils.totalRssBytes(it, DispatchFunction(28) as (Long) -> String?, ReadChildPidsRef as (Long) -> List<Long>) }
                var uptimeMs = 0L
                if (process != null) {
                    val now = server.clock()
                    // With no start time the clock is read again, giving about zero. coerceAtLeast
                    // stops a backward clock step from giving a negative value: now 5000 with
                    // start 8000 gives -3000, reported as 0.
                    uptimeMs = (now - (server.startedAtMs ?: server.clock())).coerceAtLeast(0L)
                }
                // Metrics come back while a process is alive or after one exited with a recorded
                // code. A server with neither yields null.
                if (process != null || server.lastExitCode != null) {
                    LocalRuntimeProcessMetrics(
                        pid,
                        rssBytes,
                        uptimeMs,
                        server.restartCount,
                        server.lastExitCode,
                        server.lastExitReason,
                    )
                } else {
                    null
                }
            }
        }
        // False when there is no metadata, so the result is never null.
        8 -> (receiver as LocalRuntimeManager).currentMetadata()?.hasFullDevelopmentTools() == true
        10 -> (receiver as McpConfigWriter).reloadServers()
        11 -> (receiver as McpConfigWriter).reloadServers()
        12 -> (receiver as McpConfigWriter).reloadServers()
        13 -> {
            val activity = receiver as MainActivity
            // With the assistant role held, a new random session id starts an assistant session
            // directly.
            if (activity.assistantRoleHeld.value) {
                val sessionId = UUID.randomUUID().toString()
                ActivityHelper.startAssistantSession(activity, sessionId)
            } else {
                // Try each settings screen in turn until one can be opened.
                val opened = listOf(
                    Intent("android.settings.VOICE_INPUT_SETTINGS"),
                    Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"),
                ).any { intent ->
                    runCatching {
                        // any stops at the first start that throws nothing. An exception, such as
                        // no matching activity, becomes false, and the next intent is tried.
                        activity.startActivity(intent)
                        true
                    }.getOrDefault(false)
                }
                // The toast shows only when neither settings screen could be opened.
                if (!opened) {
                    Toast.makeText(activity, 2131755426, Toast.LENGTH_SHORT).show()
                }
            }
            Unit
        }
        14 -> {
            (receiver as GitHubStarRepository).statusState.value = false
            Unit
        }
        17 -> {
            // The cast only checks the receiver type; nothing on the provider is used afterwards.
            receiver as EncryptedPrefsProvider
            Log.w("EncryptedPreferences", "Discarding the unusable master key so a new one can be created")
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The Android key store must be loaded, here with no parameters, before an entry can
            // be deleted.
            keyStore.load(null)
            // Removes the entry under the AndroidX security library's master key alias, so a later
            // request can create a new key, as the log line says.
            keyStore.deleteEntry("_androidx_security_master_key_")
            Unit
        }
        18 -> (receiver as McpConfigWriter).reloadServers()
        19 -> (receiver as McpConfigWriter).reloadServers()
        20 -> {
            (receiver as AssistantVoiceSession).finish()
            Unit
        }
        21 -> {
            (receiver as AssistantVoiceSession).startListening()
            Unit
        }
        22 -> {
            val session = receiver as AssistantVoiceSession
            // When the session is not speaking this branch does nothing. Otherwise bargedIn is set
            // before playback stops.
            if (session.speaking) {
                session.bargedIn = true
                session.tts.playback.stop()
            }
            Unit
        }
        26 -> {
            (receiver as Updater).dismiss()
            Unit
        }
        27 -> {
            (receiver as Updater).dismiss()
            Unit
        }
        else -> {
            // Every kind not matched above lands here, so its receiver must be the agent setup
            // view model.
            val viewModel = receiver as AgentSetupViewModel
            val continuation = viewModel.targetFor(viewModel.agent)
            // Needs a target for the agent, a chosen OAuth server, a nonblank trimmed code and no
            // sign-in already running. Failing any one returns Unit with state unchanged.
            if (continuation != null) {
                val state = viewModel.state
                val current = state.value
                val serverId = current.oauthServerName
                if (serverId != null) {
                    val code = current.oauthCode.trim()
                    if (code.isNotEmpty() && !current.isAuthenticating) {
                        // The flag is set before launching, so a repeat call while the request
                        // runs hits the isAuthenticating check and returns early.
                        state.update { it.copy(error = null, isAuthenticating = true) }
                        viewModel.viewModelScope.launch {
                            // Launched in viewModelScope, so the request is cancelled when the
                            // view model is cleared.
                            runMcpAuth(continuation, serverId, code, viewModel)
                        }
                    }
                }
            }
            Unit
        }
    }
}
