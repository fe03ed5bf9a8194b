/*
 * Wraps a running process as a terminal. A daemon thread publishes the exit code into a state
 * flow, and outputFlow streams the process output as UTF-8 text chunks on the IO dispatcher. write
 * hands input to a single-thread executor, so writes keep their order and never block the caller.
 * close runs only once: it shuts the executor, drops queued input, and passes the process to the
 * handler on a separate daemon thread.
 */
package app.runtime

import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class TerminalSession(
    val process: Process,
    private val handler: (Process) -> Unit = ProcessTreeKiller,
) {
    /**
     * Null while the process runs; holds the exit code afterward.
     */
    val state = MutableStateFlow<Int?>(null)
    val flow = state.asStateFlow()
    private val closed = AtomicBoolean(false)

    private val executor =
        Executors.newSingleThreadExecutor(TerminalInputThreadFactory())

    init {
        Thread({
            // Publish the exit code once the process ends
            state.value = process.waitFor()
        }, "terminal-exit").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Cold flow, so each collection opens a new reader over the same process stream.
     */
    val outputFlow: Flow<String> =
        flow {
            val input = process.inputStream.reader(Charsets.UTF_8)
            val buffer = CharArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val count = input.read(buffer)
                if (count < 0) {
                    break
                }
                emit(String(buffer, 0, count))
            }
        }
            .flowOn(Dispatchers.IO)

    fun write(text: String) {
        if (closed.get()) {
            return
        }
        // Encoded as UTF-8 on the caller's thread before queueing.
        val bytes = text.toByteArray()
        try {
            executor.execute {
                try {
                    process.outputStream.write(bytes)
                    process.outputStream.flush()
                } catch (cause: IOException) {
                    // The process has already gone away; input is dropped
                }
            }
        } catch (cause: RejectedExecutionException) {
            // The session was closed concurrently; input is dropped
        }
    }

    fun close() {
        // compareAndSet lets only the first call shut down the executor and start the handler.
        if (!closed.compareAndSet(false, true)) {
            return
        }
        // Discards pending writes; any later write either returns early or is rejected.
        executor.shutdownNow()
        Thread({
            handler(process)
        }, "terminal-close").apply {
            isDaemon = true
            start()
        }
    }
}
