package app.install

import java.io.InputStream

/**
 * An InputStream wrapper that reports every chunk read to the [onProgress] callback.
 *
 * @param delegate The underlying stream to read from.
 * @param totalLimit Total bytes if known, for computing a fraction.
 * @param maxBytes Maximum number of bytes allowed before aborting the download.
 * @param onProgress Callback invoked at most once per 256 KB read with the current download progress.
 */
class ProgressInputStream(
    private val delegate: InputStream,
    private val totalLimit: Long?,
    private val maxBytes: Long,
    private val onProgress: (DownloadEvent) -> Unit,
) : InputStream() {
    /** Total number of bytes read so far from this stream. */
    private var bytesRead = 0L
    /** Number of bytes that have been reported to the progress callback so far. */
    private var lastReported = 0L

    /**
     * Reads a single byte from the delegate stream and reports it.
     *
     * @return The byte read as an int, or `-1` if the end of the stream is reached.
     */
    override fun read(): Int = delegate.read().also { if (it >= 0) onBytesRead(1) }

    /**
     * Reads a block of bytes from the delegate stream and reports them.
     *
     * @param buffer The buffer to read into.
     * @param off The offset in the buffer where data is written.
     * @param len The maximum number of bytes to read.
     * @return The number of bytes read, or `-1` if the end of the stream is reached.
     */
    override fun read(buffer: ByteArray, off: Int, len: Int): Int =
        delegate.read(buffer, off, len).also { if (it > 0) onBytesRead(it.toLong()) }

    /**
     * Tracks a newly-read [count] bytes, throttles progress emissions to every
     * 256 KB, and aborts the download if [maxBytes] is exceeded.
     *
     * @param count The number of new bytes just read.
     */
    private fun onBytesRead(count: Long) {
        // The count grows before the limit check, so the read that crosses maxBytes throws even
        // though its bytes are already in the caller's buffer.
        bytesRead += count
        // The message rounds down to whole MiB: a 52428800-byte limit shows as 50 MiB.
        check(bytesRead <= maxBytes) { "Model archive exceeds the ${maxBytes / (1 shl 20)} MiB limit" }
        // This throttles callbacks. With 64 KB reads, progress fires on every fourth read. Bytes
        // read after the last 256 KB step are never reported at end of stream.
        if (bytesRead - lastReported >= 256 * 1024) {
            lastReported = bytesRead
            onProgress(DownloadProgress(bytesRead, totalLimit))
        }
    }

    /** Closes the delegate stream. */
    override fun close() = delegate.close()
}
