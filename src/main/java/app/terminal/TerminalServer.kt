package app.terminal

/** 终端里启动的本地服务是否仍在监听 */
enum class ServerStatus { RUNNING, STOPPED }

/**
 * 终端会话中发现的本地服务
 *
 * @param id 监听端口，界面显示为 ":id"
 * @param status 是否仍在监听
 */
data class TerminalServer(
    val id: Int,
    val status: ServerStatus,
)
