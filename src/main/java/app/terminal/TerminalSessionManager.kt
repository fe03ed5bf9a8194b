package app.terminal

import app.runtime.CommandRunner
import app.runtime.TerminalOpenRequest
import app.runtime.TerminalSession

/**
 * 终端会话管理
 *
 * 属于应用对象，离开终端页面时 shell 不会结束；每个起始目录保留一个会话，再次进入时接回仍在运行的那个。
 */
class TerminalSessionManager(private val runner: CommandRunner) {
    private val sessions = HashMap<String, TerminalSession>()

    /**
     * 返回 [directory] 的会话；没有会话或上一个已经结束时，按 [columns] x [rows] 打开新的 shell。
     * 本地运行环境未安装时抛出 IllegalStateException。
     */
    @Synchronized
    fun open(directory: String?, columns: Int, rows: Int): TerminalSession {
        val key = directory.orEmpty()
        sessions[key]?.let { if (it.state.value == null) return it else it.close() }
        return runner.openTerminal(TerminalOpenRequest(directory, columns, rows)).also { sessions[key] = it }
    }

    /** 结束 [directory] 的会话（若有） */
    @Synchronized
    fun close(directory: String?) {
        sessions.remove(directory.orEmpty())?.close()
    }
}
