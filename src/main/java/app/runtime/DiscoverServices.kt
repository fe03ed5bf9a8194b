package app.runtime

import java.io.File

/**
 * Finds the local runtime's processes through /proc: those whose command line names the runtime
 * directory (proot is started with its rootfs path), and the descendants of a process.
 */
object DiscoverServices {
    /** Processes whose command line mentions [baseDir]. */
    fun findPids(baseDir: File, procDir: File): List<Long> {
        val marker = baseDir.absolutePath
        return (procDir.listFiles() ?: emptyArray())
            .filter { it.name.all(Char::isDigit) }
            .filter { entry ->
                runCatching { String(File(entry, "cmdline").readBytes()).replace('\u0000', ' ').contains(marker) }.getOrDefault(false)
            }
            .map { it.name.toLong() }
            .sorted()
    }

    /** [rootPid] followed by every process below it, each once. */
    fun descendantPids(rootPid: Long, children: (Long) -> List<Long>): List<Long> {
        val found = LinkedHashSet<Long>()
        val queue = ArrayDeque(listOf(rootPid))
        while (queue.isNotEmpty()) {
            val pid = queue.removeFirst()
            if (found.add(pid)) queue.addAll(children(pid))
        }
        return found.toList()
    }

    /** The direct children of [pid]: the kernel's children list, else a scan of each PPid. */
    fun childPids(procDir: File, pid: Long): List<Long> {
        val childrenFile = File(procDir, "$pid/task/$pid/children")
        if (childrenFile.isFile) {
            return runCatching { childrenFile.readText().trim().split(Regex("\\s+")).mapNotNull(String::toLongOrNull) }.getOrDefault(emptyList())
        }
        return (procDir.listFiles() ?: emptyArray()).filter { it.name.all(Char::isDigit) }.mapNotNull { entry ->
            val parent = runCatching {
                File(entry, "status").readLines().firstOrNull { it.startsWith("PPid:") }?.substringAfter(':')?.trim()?.toLongOrNull()
            }.getOrNull()
            if (parent == pid) entry.name.toLong() else null
        }
    }
}

/** The process id, or null where the platform does not expose it. */
fun Process.pidOrNull(): Long? = runCatching { pid() }.getOrNull()

/** The children of a process under the server's /proc. */
class ChildPidLookup(private val server: LocalOpenCodeServer, private val kind: Int) : (Long) -> List<Long> {
    override fun invoke(pid: Long): List<Long> = DiscoverServices.childPids(server.procDir, pid)
}

/** Kills one process of the runtime with SIGKILL. */
class LocalOpenCodeProcessKiller : (Long) -> Unit {
    override fun invoke(pid: Long) {
        android.os.Process.killProcess(pid.toInt())
    }
}
