package app.terminal

import app.runtime.CommandRunner
import app.runtime.TerminalOpenRequest
import app.runtime.TerminalSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * 终端会话管理
 *
 * 属于应用对象，离开终端页面时 shell 不会结束；每个起始目录保留一个会话，再次进入时接回仍在运行的那个。
 */
class TerminalSessionManager(private val runner: CommandRunner) {
    private val sessions = HashMap<String, TerminalSession>()
    private val outputs = HashMap<TerminalSession, ReceiveChannel<String>>()
    private val readers = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 返回 [directory] 的会话；没有会话或上一个已经结束时，按 [columns] x [rows] 打开新的 shell。
     * 本地运行环境未安装时抛出 IllegalStateException。
     */
    @Synchronized
    fun open(directory: String?, columns: Int, rows: Int): TerminalSession {
        val key = directory.orEmpty()
        sessions[key]?.let { if (it.state.value == null) return it else close(directory) }
        return runner.openTerminal(TerminalOpenRequest(directory, columns, rows)).also { sessions[key] = it }
    }

    /** 结束 [directory] 的会话（若有） */
    @Synchronized
    fun close(directory: String?) {
        sessions.remove(directory.orEmpty())?.let { outputs.remove(it)?.cancel(); it.close() }
    }

    /**
     * [session] 的输出：整个会话只由一个读取者从它唯一的输出流读取，离开的页面不再取走输出，
     * 之后的内容交给下一个页面（它的输出流只能读一次）。
     */
    @Synchronized
    fun output(session: TerminalSession): Flow<String> =
        outputs.getOrPut(session) { session.outputFlow.produceIn(readers) }.receiveAsFlow()
}
