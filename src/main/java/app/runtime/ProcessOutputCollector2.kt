/*
 * Streams a process's standard output into a flow as UTF-8 text. Text that is already available is
 * batched into chunks of up to about 64K characters per emit.
 */
package app.runtime

import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.flow.FlowCollector

private suspend fun collectProcessOutput(process: Process, collector: FlowCollector<String>) {
    try {
        val input = InputStreamReader(process.inputStream, Charsets.UTF_8)
        val buffer = CharArray(4096)
        while (true) {
            val count = input.read(buffer)
            if (count < 0) {
                break
            }
            val chunk = StringBuilder(count).append(buffer, 0, count)
            // It keeps reading only while ready() reports more input, so a pause in output sends
            // the chunk at once. The limit is checked before each read, so a chunk can pass 64K by
            // up to one 4096-char buffer.
            while (chunk.length < 64 * 1024 && input.ready()) {
                val next = input.read(buffer)
                if (next < 0) {
                    break
                }
                chunk.append(buffer, 0, next)
            }
            collector.emit(chunk.toString())
        }
    } catch (_: IOException) {
        // A failing stream ends the output.
    }
}
