package app.settings3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import app.agent.status.RuntimeStatus
import app.agent.status.WorkspaceRef
import app.navigation.DrawerAgent
import app.navigation.DrawerRecentSession
import app.runtime.ArchiveExtractor
import app.runtime.InstalledRuntime
import app.runtime.RuntimeCommands
import app.ui.ServiceProvider
import app.ui.listFolders
import app.ui.resolveWorkspace
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import serialization.connection.AgentConfig
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/**
 * GitHub sign-in by device flow: asks github.com for a device code, polls for the token and
 * verifies it against the API. [config] holds the stored token. The companion holds path, size
 * and screen helpers shared across the app.
 */
class FileNodeMapper(
    val config: AgentConfig,
    private val clientId: String = GITHUB_CLIENT_ID,
    private val http: OkHttpClient = OkHttpClient(),
    private val loginUrl: String = "https://github.com",
    private val apiUrl: String = "https://api.github.com",
) {
    val preferences: AgentConfig get() = config

    /** Requests a device and user code for signing in with the "repo" scope. */
    fun pollDeviceCode(): GitHubDeviceCode {
        if (clientId.isBlank()) throw IOException("GitHub sign-in is not configured")
        val body = post("$loginUrl/login/device/code", FormBody.Builder().add("client_id", clientId).add("scope", "repo").build())
        return GitHubDeviceCode(
            deviceCode = body.getString("device_code"),
            userCode = body.getString("user_code"),
            verificationUri = body.getString("verification_uri"),
            verificationUriComplete = body.optString("verification_uri_complete").takeIf { it.isNotEmpty() },
            intervalSeconds = body.optLong("interval", 5),
            expiresInSeconds = body.optLong("expires_in", 900),
        )
    }

    /**
     * Polls until the user approved [deviceCode] and returns the access token. Waits [intervalSeconds]
     * between polls (longer after "slow_down") and fails once [expiresInSeconds] have passed or
     * GitHub reports an error other than "authorization_pending".
     */
    fun fetchToken(deviceCode: String, intervalSeconds: Long, expiresInSeconds: Long): String {
        val deadline = System.currentTimeMillis() + expiresInSeconds * 1000L
        var interval = intervalSeconds.coerceAtLeast(1L)
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(interval * 1000L)
            val body = post(
                "$loginUrl/login/oauth/access_token",
                FormBody.Builder()
                    .add("client_id", clientId)
                    .add("device_code", deviceCode)
                    .add("grant_type", "urn:ietf:params:oauth:grant-type:device_code")
                    .build(),
            )
            val token = body.optString("access_token")
            if (token.isNotEmpty()) return token
            when (val error = body.optString("error")) {
                "authorization_pending" -> Unit
                "slow_down" -> interval = body.optLong("interval", interval + 5)
                else -> throw IOException(body.optString("error_description").ifEmpty { error.ifEmpty { "GitHub authorization failed" } })
            }
        }
        throw IOException("GitHub authorization expired")
    }

    /** The account [token] belongs to, or null when GitHub does not accept it. */
    fun verifyAccount(token: String): GitHubAccount? {
        val request = Request.Builder()
            .url("$apiUrl/user")
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/vnd.github+json")
            .build()
        return http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use null
            val body = JSONObject(response.body?.string().orEmpty())
            val account = GitHubAccount(body.getString("login"), body.optString("name").takeIf { it.isNotEmpty() && !body.isNull("name") })
            config.prefs.edit().putString("github_login", account.login).apply()
            account
        }
    }

    private fun post(url: String, form: FormBody): JSONObject {
        val request = Request.Builder().url(url).header("Accept", "application/json").post(form).build()
        return http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("GitHub request failed (HTTP ${response.code})")
            JSONObject(text)
        }
    }

    companion object {
        /** OAuth app client id for the device flow; sign-in reports it as not configured while blank. */
        const val GITHUB_CLIENT_ID = ""

        /**
         * An absolute container path without ".", "..", empty or trailing segments: "" and "/"
         * give "/", "/workspace//a/./b/../c/" gives "/workspace/a/c".
         */
        @JvmStatic
        fun normalizePath(path: String): String {
            val parts = ArrayDeque<String>()
            for (segment in path.split('/')) {
                when (segment) {
                    "", "." -> Unit
                    ".." -> parts.removeLastOrNull()
                    else -> parts.addLast(segment)
                }
            }
            return parts.joinToString("/", prefix = "/")
        }

        /** True for "/workspace" and anything below it. */
        @JvmStatic
        fun isWorkspacePath(path: String): Boolean {
            val normalized = normalizePath(path)
            return normalized == "/workspace" || normalized.startsWith("/workspace/")
        }

        /** [name] under the container directory [parent]. */
        @JvmStatic
        fun childPath(parent: String, name: String): String = normalizePath("$parent/$name")

        /** [relativePath] inside [root], or null when it would leave [root]. */
        @JvmStatic
        fun resolveFile(root: File, relativePath: String): File? {
            val base = root.canonicalFile
            val file = File(base, relativePath).canonicalFile
            return file.takeIf { it == base || it.path.startsWith(base.path + File.separator) }
        }

        /** Sizes in binary units with one decimal above bytes: 512 B, 1.5 KB, 2.0 GB. */
        @JvmStatic
        fun formatBytes(bytes: Long): String {
            if (bytes < 1024) return "$bytes B"
            val units = listOf("KB", "MB", "GB", "TB")
            var value = bytes / 1024.0
            var unit = 0
            while (value >= 1024 && unit < units.lastIndex) {
                value /= 1024
                unit++
            }
            return String.format(Locale.ROOT, "%.1f %s", value, units[unit])
        }

        /** A container path on this device: see [resolveWorkspace]. */
        @JvmStatic
        fun resolveDirectory(workspaceDir: File, filesDir: File, containerPath: String?, provider: ServiceProvider?): File? =
            filesDir.resolveWorkspace(workspaceDir, containerPath) { provider }

        /** The storage folder listed beside the real folders at the container's root. */
        @JvmStatic
        fun rootEntryName(provider: ServiceProvider?): String = provider.listFolders().firstOrNull() ?: "sdcard"

        /** True for paths inside the runtime's own file system, false for the device's shared storage. */
        @JvmStatic
        fun isRuntimePath(path: String): Boolean {
            val normalized = normalizePath(path)
            return listOf("/sdcard", "/storage").none { normalized == it || normalized.startsWith("$it/") }
        }

        /**
         * Runs Claude Code (`/usr/bin/claude` with [args]) in the local runtime, working in [workdir];
         * [interactive] gives it a terminal, as sign-in needs.
         */
        @JvmStatic
        fun buildCommand(installed: InstalledRuntime, workspace: File, workdir: String, args: List<String>, interactive: Boolean): List<String> {
            val program = listOf("/usr/bin/claude") + args
            val command = if (interactive) {
                listOf("/usr/bin/script", "-qefc", program.joinToString(" ") { RuntimeCommands.shellQuote(it) }, "/dev/null")
            } else {
                program
            }
            return RuntimeCommands.prootCommand(installed.commandSuite, installed.rootfs, workspace) + listOf("-w", workdir) + command
        }

        /** The environment of [buildCommand]'s process: see [RuntimeCommands.buildEnvironment]. */
        @JvmStatic
        fun buildEnvironment(installed: InstalledRuntime, tempDir: File, githubToken: String?): Map<String, String> =
            RuntimeCommands.buildEnvironment(installed, tempDir, githubToken)

        /** Unpacks the tar stream [input] (already un-gzipped) into [destination]; see [ArchiveExtractor]. */
        @JvmStatic
        fun extractArchive(input: InputStream, destination: File) = ArchiveExtractor().extract(input, destination)

        @JvmStatic
        fun offsetOf(x: Float, y: Float): Offset = Offset(x, y)

        /** The AI providers page; see [ProviderSettingsScreen]. */
        @Composable
        @JvmStatic
        fun providerSettingsScreen(
            state: SettingsUiState,
            onOpenProviderAuth: (String) -> Unit,
            onSelectAuthMethod: (Int) -> Unit,
            onUpdateAuthInput: (String, String) -> Unit,
            onUpdateApiKey: (String) -> Unit,
            onSubmitAuth: () -> Unit,
            onCompleteOAuth: (String) -> Unit,
            onDisconnectProvider: (String) -> Unit,
            onOpenUrl: (String) -> Unit,
            onDismissAuth: () -> Unit,
            onAddCustomProvider: () -> Unit,
            onCustomProviderId: (String) -> Unit,
            onCustomProviderName: (String) -> Unit,
            onCustomProviderBaseUrl: (String) -> Unit,
            onCustomProviderModels: (String) -> Unit,
            onCustomProviderApiKey: (String) -> Unit,
            onFetchModels: () -> Unit,
            onEditCustomProvider: (String) -> Unit,
            onSubmitCustomProvider: () -> Unit,
            onDismissCustomProvider: () -> Unit,
            onRemoveCustomProvider: (String) -> Unit,
            onBack: () -> Unit,
        ) = ProviderSettingsScreen(
            state, onOpenProviderAuth, onSelectAuthMethod, onUpdateAuthInput, onUpdateApiKey, onSubmitAuth, onCompleteOAuth,
            onDisconnectProvider, onOpenUrl, onDismissAuth, onAddCustomProvider, onCustomProviderId, onCustomProviderName,
            onCustomProviderBaseUrl, onCustomProviderModels, onCustomProviderApiKey, onFetchModels, onEditCustomProvider,
            onSubmitCustomProvider, onDismissCustomProvider, onRemoveCustomProvider, onBack,
        )

        /** The navigation drawer's content; see [SessionDrawer]. */
        @Composable
        @JvmStatic
        internal fun drawerContent(
            sessions: List<DrawerRecentSession>,
            workspaces: List<WorkspaceRef>,
            selectedWorkspacePath: String?,
            onNewSession: () -> Unit,
            onOpenRoute: (String) -> Unit,
            onOpenSession: (DrawerRecentSession) -> Unit,
            onSelectWorkspace: (String) -> Unit,
            agents: List<DrawerAgent>,
            selectedRuntimeId: String?,
            onSelectAgent: (DrawerAgent) -> Unit,
            onDeleteSession: (String) -> Unit,
            onArchiveSession: (String) -> Unit,
            onRenameSession: (sessionId: String, directory: String?, title: String) -> Unit,
            onTogglePinned: (String) -> Unit,
            onMarkRead: (String) -> Unit,
            onDeleteSessions: (Set<String>) -> Unit,
            favoritePaths: Set<String>,
            onToggleFavorite: (String) -> Unit,
            isOpen: Boolean,
            modifier: Modifier = Modifier,
        ) = SessionDrawer(
            sessions, workspaces, selectedWorkspacePath, onNewSession, onOpenRoute, onOpenSession, onSelectWorkspace, agents,
            selectedRuntimeId, onSelectAgent, onDeleteSession, onArchiveSession, onRenameSession, onTogglePinned, onMarkRead,
            onDeleteSessions, favoritePaths, onToggleFavorite, isOpen, modifier,
        )

        @Composable
        @JvmStatic
        fun statusLabel(status: RuntimeStatus): String = stringResource(status.labelRes)
    }
}
