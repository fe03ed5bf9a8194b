/*
 * Implements one two-argument function whose behaviour is fixed by the kind code given at
 * construction. Kinds 0 to 6 treat the first argument as a Koin Scope and build an app service or
 * view model, resolving each dependency with scope.get. The remaining kinds are small callbacks:
 * they hide the keyboard, turn sets into lists, list a chat request's fields, unpack a gzip
 * archive or move a file. Each branch casts its arguments to the types it needs, so a caller must
 * pass matching types for its kind or get a ClassCastException.
 */
package app.di

import android.os.Build
import app.agent.status.AgentId
import app.agent.status.ConnectionManager
import app.chat.SessionViewModel
import app.coroutines.AppInitAction
import app.http.HttpCallAction
import app.install.VoskModelStore
import app.runtime.CodexClient
import app.runtime.CommandExecutor
import app.runtime.ConfigStore
import app.runtime.ContextHolder
import app.runtime.CustomProviderStore
import app.runtime.LocalOpenCodeServer
import app.runtime.ProviderCredentials
import app.runtime.ReadWriteGuard
import app.runtime.RuntimeInstaller
import app.runtime.UiStrings
import app.session4.ProviderStatusManager
import app.session4.SessionSender
import app.session4.SessionTracker
import app.sessions.SessionLoader
import app.settings2.DraftStore
import app.settings2.SettingsStore
import app.ui.ChatRequest
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import java.util.zip.GZIPInputStream
import serialization.connection.AgentConfig
import app.settings3.FileNodeMapper
import app.settings3.ProviderAuthViewModel2
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Koin definitions, state savers and small callbacks, selected by [kind]. */
class ServiceDefinitions(val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * Kinds 7, 8, 10, 11 and 13 to 17 do nothing and return Unit; any kind outside 0 to 21,
     * including negative ones, reaches the else branch.
     */
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        0 -> {
            val scope = first as Scope
            val baseDir = scope.get<File>()
            // Build.SUPPORTED_ABIS lists ABIs in the device's order of preference, so the first
            // entry is its primary ABI.
            val deviceAbi = Build.SUPPORTED_ABIS.firstOrNull().orEmpty()
            val settingsSupplierRef = ProviderSettingsSupplier(scope.get<AgentConfig>(), 0)
            CodexClient(
                context = scope.androidContext(),
                baseDir = baseDir,
                deviceAbi = deviceAbi,
                privilegedFs = scope.get<ReadWriteGuard>(),
                clipboardSupplier = settingsSupplierRef
            )
        }
        1 -> {
            val scope = first as Scope
            val agentConfig = scope.get<AgentConfig>()
            val cred = scope.get<ProviderCredentials>()
            val customStore = scope.get<CustomProviderStore>()
            val baseDir = scope.get<File>()
            // The installer is built here for each server and is reachable only through the
            // ChatStateUpdater passed as onLog below.
            val installer = RuntimeInstaller(
                baseDir = baseDir,
                tmpDirProvider = ProviderSettingsSupplier(agentConfig, 2) as () -> String
            )
            LocalOpenCodeServer(
                logFile = baseDir,
                readyCheck = ConfigStore.Companion::defaultPortProbe,
                onStop = ProviderSettingsSupplier(agentConfig, 3),
                onLog = ChatStateUpdater(
                    owner = scope,
                    credentials = cred,
                    providerStore = customStore,
                    config = agentConfig,
                    startupRunner = installer
                )
            )
        }
        2 -> {
            val scope = first as Scope
            val file = scope.get<File>()
            val codexClient = scope.get<CodexClient>()
            // codexSource is a method reference bound to the CodexClient resolved here, so
            // installedRuntime is read from that instance each time it is called, not captured
            // once.
            CommandExecutor(
                file = file,
                codexSource = codexClient::installedRuntime,
                readWriteGuard = scope.get<ReadWriteGuard>(),
                fileSupplier = scope.get<UiStrings>()
            )
        }
        3 -> {
            val scope = first as Scope
            val application = scope.androidContext().applicationContext as AndCodeApplication
            val settingsStore = scope.get<SettingsStore>()
            val agentConfig = scope.get<AgentConfig>()
            val draftStore = scope.get<DraftStore>()
            val sessionSender = scope.get<SessionSender>()
            val setFastMode = settingsStore::setCodexFastMode
            // isSessionRunning calls this action with a session id and casts the result to
            // Boolean; a non-Boolean result throws at that call.
            val config = AppInitAction(application, 2)
            SessionViewModel(
                attachmentStore = draftStore,
                eventStream = sessionSender,
                onCodexFastModeChanged = setFastMode,
                isSessionRunning = { id -> config(id) as Boolean }
            )
        }
        4 -> {
            val scope = first as Scope
            // workspaceRoot only names the path under filesDir; constructing the File does not
            // create the directory.
            WorkspaceViewModel(
                connectionManager = scope.get<ConnectionManager>(),
                terminalSession = scope.get<ProviderStatusManager>(),
                localRuntime = application(scope).runtimeManager(),
                repository = scope.get<ContextHolder>(),
                settings = scope.get<AgentConfig>(),
                workspaceRoot = File(scope.androidContext().filesDir, "runtime/workspace"),
                invalidFormMessage = scope.androidContext().getString(R.string.app_update_manager_label)
            )
        }
        5 -> {
            val scope = first as Scope
            // Arguments are positional, so their order must match the ProviderAuthViewModel2
            // constructor exactly. The last three strings are looked up by raw resource id rather
            // than R.string names.
            ProviderAuthViewModel2(
                scope.get<ProviderStatusManager>(),
                scope.get<SettingsStore>(),
                scope.get<ProviderCredentials>(),
                scope.get<CustomProviderStore>(),
                scope.get<AgentConfig>(),
                scope.get<ConnectionManager>(),
                scope.get<VoskModelStore>(),
                scope.androidContext().getString(R.string.provider_name_automatic),
                scope.androidContext().getString(R.string.provider_credentials_dialog_title),
                HttpCallAction(scope.get<OkHttpClient>(), 2),
                scope.androidContext().getString(2131755884),
                scope.androidContext().getString(2131755881),
                scope.androidContext().getString(2131755882)
            )
        }
        6 -> {
            val scope = first as Scope
            SessionLoader(
                openCode = scope.get<ProviderStatusManager>(),
                sessions = scope.get<SessionTracker>()
            )
        }
        7 -> Unit
        8 -> Unit
        // A KeyboardController is passed as first; second is ignored.
        9 -> {
            (first as SoftwareKeyboardController).hide()
            Unit
        }
        10 -> Unit
        11 -> Unit
        // Keys keep the set's iteration order. Two AgentIds with the same key give duplicate
        // entries, because the result is a List.
        12 -> (second as Set<*>).map { (it as AgentId).key }
        13 -> Unit
        14 -> Unit
        15 -> Unit
        16 -> Unit
        17 -> Unit
        18 -> {
            val request = second as ChatRequest
            // Because the fields come in a fixed order and List compares by element, two requests
            // with equal fields give equal lists.
            listOf(request.model, request.agentId, request.id, request.role, request.isBusy)
        }
        19 -> {
            val archiveFile = first as File
            val destDir = second as File
            // The outer use closes the file even if the GZIPInputStream constructor throws, since
            // it reads and checks the gzip header at once. Closing the gzip stream also closes the
            // 8 KiB buffered stream and the file stream beneath it.
            FileInputStream(archiveFile).use { fis ->
                val bufferedInput = BufferedInputStream(fis, 8 * 1024)
                GZIPInputStream(bufferedInput).use { input ->
                    FileNodeMapper.extractArchive(input, destDir)
                }
            }
            Unit
        }
        20 -> {
            val sourceFile = first as File
            val destFile = second as File
            // Creates missing parent directories first so renameTo does not fail on them; a
            // destination with no parent path skips this step.
            destFile.parentFile?.mkdirs()
            // renameTo reports failure by returning false instead of throwing, so require turns
            // false into an IllegalArgumentException naming both files.
            require(sourceFile.renameTo(destFile)) {
                "Unable to move ${sourceFile.name} to ${destFile.name}"
            }
            Unit
        }
        // Copies the set into a new ArrayList, so later changes to the list do not reach the set.
        21 -> ArrayList(second as Set<*>)
        else -> {
            // second must be a Float; only a value strictly above zero hides the keyboard, so 0f
            // or a negative value leaves it alone.
            if ((second as Float) > 0f) (first as SoftwareKeyboardController).hide()
            Unit
        }
    }
}

/**
 * Throws ClassCastException if the application context is not an AndCodeApplication.
 */
private fun application(scope: Scope) = scope.androidContext().applicationContext as AndCodeApplication
