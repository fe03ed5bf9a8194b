package app.runtime

import app.settings3.UiComponents
import app.speech.ProxyHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Antigravity セッションレコードの永続化と `agy` サブプロセスの管理。
 *
 * - **メタデータ**: `filesDir/antigravity-sessions.json` にセッションレコードを保存する。
 * - **メッセージ**: `filesDir/antigravity-messages.json` を [AntigravityMessageStore] が扱う。
 */
internal class SessionManager(
    private val dataDir: File,
    private val accountProvider: () -> InstalledRuntime?,
    private val githubToken: () -> String?,
) {
    /**
     * A 128-slot buffer lets emitters go on without suspending while collectors lag, up to 128
     * pending signals.
     */
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 128)

    /**
     * Files with fields this record type lacks still decode.
     */
    private val serializer = Json { ignoreUnknownKeys = true }

    private val sessionsFile = File(dataDir, "antigravity-sessions.json")
    private val messagesFile = File(dataDir, "antigravity-messages.json")

    /** ディスク上の sessions レコード (ロード/保存の単位)。 */
    private val records = Collections.synchronizedMap(mutableMapOf<String, SessionRecord>())

    init {
        // A missing or unreadable file leaves records empty. When two entries share an id, the
        // later one wins.
        runCatching {
            val parsed: List<SessionRecord> = serializer.decodeFromString(
                ListSerializer(SessionRecord.serializer()),
                sessionsFile.readText(),
            )
            for (record in parsed) {
                records[record.appSessionId] = record
            }
        }
    }

    /** メッセージストア。 */
    private val messageStore = AntigravityMessageStore(messagesFile, serializer)

    /** 実行中プロセスレジストリ (キャンセル用)。 */
    private val processes = ConcurrentHashMap<String, Process>()

    private val sessionStates = ConcurrentHashMap<String, Any>()

    /** 停止を要求されたセッション ID。 */
    private val stopTracker = ProxyHolder(29, false)

    private val sessionIds = mutableSetOf<String>()

    private val client = CommandSession(dataDir, accountProvider, githubToken)

    /** バージョン情報の状態。 */
    private val versionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val versionState = MutableStateFlow<String?>(null)
    val versionFlow: StateFlow<String?> = versionState.asStateFlow()

    private companion object {
        const val SHUTDOWN_WAIT_SECONDS = 3L

        private val semanticVersionPattern = Pattern.compile("""\b\d+\.\d+\.\d+\b""")

        fun destroyProcess(process: Process) {
            // Waits at most three seconds after terminate, then returns whether or not the process
            // has exited.
            AppIcons.terminate(process)
            if (process.isAlive) {
                process.waitFor(SHUTDOWN_WAIT_SECONDS, TimeUnit.SECONDS)
            }
        }
    }

    /** セッションレコードをディスクに書き戻す。 */
    private fun saveRecords() {
        // The copy is taken under the map lock, so encoding runs outside it.
        val infos = synchronized(records) {
            records.values.toList()
        }
        // Locking on the file keeps concurrent saves from interleaving. A failed write is dropped
        // silently.
        synchronized(sessionsFile) {
            runCatching {
                sessionsFile.parentFile?.mkdirs()
                UiComponents.writeFileAtomically(sessionsFile, serializer.encodeToString(ListSerializer(SessionRecord.serializer()), infos))
            }
        }
    }

    val homeDir: File?
        get() = accountProvider()?.let { it.antigravityRootfs ?: it.rootfs }


    val version: String?
        get() {
            val home = homeDir ?: return null
            // Null unless agy is executable, even if a version file exists.
            if (!isInstalled) return null

            // Falls back to the fixed string when the file is missing, unreadable or blank.
            return runCatching {
                val versionFile = File(home, "usr/local/share/and-code/antigravity-version")
                val text = versionFile.readText().trim()
                if (text.isNotEmpty()) text else null
            }.getOrNull() ?: "1.5.13"
        }

    val isInstalled: Boolean
        get() {
            val home = homeDir ?: return false
            return File(home, "usr/local/bin/agy").canExecute()
        }

    val workspaces: List<String>
        get() = cachedWorkspaces ?: runCatching {
            val rt = accountProvider() ?: return@runCatching emptyList()
            val workspace = File(dataDir, "workspace")
            workspace.mkdirs()

            BlockingTask.run { client.listWorkspaces(rt, workspace) } ?: emptyList()
        }
            .getOrElse { emptyList() }
            .also { if (it.isNotEmpty()) cachedWorkspaces = it }

    @Volatile
    private var cachedWorkspaces: List<String>? = null

    suspend fun runAgent(
        appSessionId: String,
        modelString: String,
        cwd: String,
        agentId: String?,
        variant: String?,
        executionMode: String,
        modeOverride: AgentMode?,
        question: List<String>,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        client.runAgent(appSessionId, modelString, cwd, agentId, variant, executionMode, modeOverride, question)
    }

    /** セッションレコードのタイトルを Rename する。 */
    fun renameSession(sessionId: String, title: String) {
        // Unknown ids are ignored and nothing is saved.
        val existing = records[sessionId] ?: return
        records[sessionId] = existing.copy(title = title, updatedAt = System.currentTimeMillis())
        saveRecords()
    }

    fun cancel(sessionId: String) {
        // Does nothing if no process is registered for this id.
        val process = processes[sessionId] ?: return
        stopTracker.items.add(sessionId)
        // まず優しく停止させるために ESC (0x1B) を送る
        runCatching {
            // A failed write, such as on a closed pipe, is ignored and the wait still happens.
            process.outputStream.write(0x1B)
            process.outputStream.flush()
        }

        // 2 秒待っても稼働中なら終了させる
        Thread.sleep(2_000)
        if (process.isAlive) destroyProcess(process)
    }
}
