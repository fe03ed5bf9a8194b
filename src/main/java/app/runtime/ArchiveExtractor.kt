/*
 * Unpacking runs through the stream overload: the file overload only wraps the archive in a
 * buffered gzip stream. That overload reads 512-byte headers until the input ends or an all-zero
 * block appears. GNU long-name, long-link and pax path entries store a value that carries over to
 * the next real entry and is then cleared. Every entry path is normalised, stripped and passed
 * through safeTarget before anything is written. The helpers read, copy and skip exact byte counts
 * and throw EOFException when the stream ends early.
 */
package app.runtime

import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.util.zip.GZIPInputStream

/**
 * Unpacks gzip-compressed tar archives (the Alpine root filesystem, the agent CLIs): regular
 * files with their execute bits, directories, symbolic links and hard links, with GNU long names
 * and POSIX path headers. Entries that would land outside the destination are refused.
 */
class ArchiveExtractor {

    /** Unpacks [archive] into [destination]; [stripComponents] leading path parts are dropped. */
    fun extract(archive: File, destination: File, stripComponents: Int = 0) {
        archive.inputStream().buffered().use { extract(GZIPInputStream(it), destination, stripComponents) }
    }

    fun extract(tar: InputStream, destination: File, stripComponents: Int = 0) {
        destination.mkdirs()
        // The canonical root is the base that safeTarget and the hard-link source are built from,
        // so relative parts or links in the given path are already resolved.
        val root = destination.canonicalFile
        val header = ByteArray(BLOCK)
        var longName: String? = null
        var longLink: String? = null
        var paxPath: String? = null
        while (true) {
            // Input that ends cleanly on a block boundary ends the loop; a header cut short throws
            // in readFully instead.
            if (!readFully(tar, header)) break
            // An all-zero block is the tar end marker; nothing after it is read.
            if (header.all { it == 0.toByte() }) break
            // The size field holds octal text, for example "00000001750" gives 1000 bytes.
            val size = octal(header, 124, 12)
            val type = header[156].toInt().toChar()
            val prefix = text(header, 345, 155)
            // A pending GNU long name wins over a pax path, which wins over the ustar prefix and
            // name; for example prefix "usr/lib" and name "libz.so" give "usr/lib/libz.so".
            val rawName = longName ?: paxPath ?: (if (prefix.isNotEmpty()) "$prefix/" else "") + text(header, 0, 100)
            val linkName = longLink ?: text(header, 157, 100)
            // Metadata entries consume their payload and continue before the reset below, so their
            // values apply to the following header only.
            when (type) {
                'L' -> { longName = String(readData(tar, size)).trimEnd('\u0000'); continue }
                'K' -> { longLink = String(readData(tar, size)).trimEnd('\u0000'); continue }
                'x' -> { paxPath = paxValue(String(readData(tar, size)), "path"); continue }
                'g' -> { skip(tar, size + padding(size)); continue }
            }
            longName = null
            longLink = null
            paxPath = null
            // For example, "./pkg/bin/tool" with stripComponents 1 splits into pkg, bin, tool
            // after dropping empty and "." parts, then becomes "bin/tool".
            val name = rawName.split('/').filter { it.isNotEmpty() && it != "." }.drop(stripComponents).joinToString("/")
            // An entry stripped down to nothing, such as a top-level "pkg/" directory with
            // stripComponents 1, is skipped together with its data and padding.
            if (name.isEmpty()) {
                skip(tar, size + padding(size))
                continue
            }
            val target = safeTarget(root, name) ?: throw IOException("Archive entry escapes the destination: $rawName")
            val mode = octal(header, 100, 8).toInt()
            when (type) {
                '5' -> { target.mkdirs(); skip(tar, size) }
                '2' -> {
                    target.parentFile?.mkdirs()
                    // Files.createSymbolicLink fails when the path already exists, so any earlier
                    // entry there is removed first.
                    target.delete()
                    Files.createSymbolicLink(target.toPath(), File(linkName).toPath())
                    skip(tar, size)
                }
                '1' -> {
                    // The hard-link source goes through the same stripping and is resolved under
                    // root, then copied rather than linked; if the source is not yet a file, no
                    // copy is made.
                    val source = File(root, linkName.split('/').filter { it.isNotEmpty() && it != "." }.drop(stripComponents).joinToString("/"))
                    target.parentFile?.mkdirs()
                    target.delete()
                    if (source.isFile) source.copyTo(target, overwrite = true)
                    // The mask is octal 111, so any execute bit turns on execute for everyone:
                    // 0755 gives a nonzero result and is executable, while 0644 gives 0.
                    target.setExecutable(mode and 0b001_001_001 != 0, false)
                    skip(tar, size)
                }
                '0', '\u0000', '7' -> {
                    target.parentFile?.mkdirs()
                    // Writing through an existing symbolic link would change its target, so the
                    // link is removed and a plain file written in its place.
                    if (Files.isSymbolicLink(target.toPath())) target.delete()
                    target.outputStream().use { output -> copy(tar, output, size) }
                    // Regular-file data is padded to a multiple of 512 bytes, which must be
                    // consumed before the next header.
                    skip(tar, padding(size))
                    target.setExecutable(mode and 0b001_001_001 != 0, false)
                    target.setReadable(true, false)
                }
                else -> skip(tar, size)
            }
        }
    }

    /** Null when [name] climbs out with ".." or passes through a symbolic link inside [root]. */
    private fun safeTarget(root: File, name: String): File? {
        val segments = name.split('/')
        // Any ".." segment is refused, wherever it appears.
        if (segments.any { it == ".." }) return null
        var current = root
        // Only the parent segments are checked for links; a link in the final segment is handled
        // by the entry branches, which delete it before writing.
        for (segment in segments.dropLast(1)) {
            current = File(current, segment)
            if (Files.isSymbolicLink(current.toPath())) return null
        }
        return File(current, segments.last())
    }

    /**
     * Pax records are "length key=value" lines, so the text after the first space is matched; for
     * example "30 path=usr/bin/a" yields "usr/bin/a".
     */
    private fun paxValue(records: String, key: String): String? =
        records.lineSequence().mapNotNull { line ->
            val body = line.substringAfter(' ', "")
            if (body.startsWith("$key=")) body.substringAfter('=') else null
        }.firstOrNull()

    private fun readData(input: InputStream, size: Long): ByteArray {
        // The whole payload is held in memory, so it is read only for the metadata entries.
        val data = ByteArray(size.toInt())
        if (!readFully(input, data)) throw EOFException("Truncated archive")
        skip(input, padding(size))
        return data
    }

    private fun copy(input: InputStream, output: java.io.OutputStream, size: Long) {
        val buffer = ByteArray(64 * 1024)
        var remaining = size
        while (remaining > 0) {
            // At most the remaining count is requested, so the read never runs into the next
            // header.
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            if (read < 0) throw EOFException("Truncated archive")
            output.write(buffer, 0, read)
            remaining -= read
        }
    }

    private fun skip(input: InputStream, count: Long) {
        var remaining = count
        while (remaining > 0) {
            val skipped = input.skip(remaining)
            // InputStream.skip may return 0 without the stream having ended, so a single-byte read
            // tells end of input apart from a stall.
            if (skipped <= 0) {
                if (input.read() < 0) throw EOFException("Truncated archive")
                remaining--
            } else {
                remaining -= skipped
            }
        }
    }

    private fun readFully(input: InputStream, buffer: ByteArray): Boolean {
        var offset = 0
        while (offset < buffer.size) {
            val read = input.read(buffer, offset, buffer.size - offset)
            if (read < 0) {
                // False only when the stream ends before the first byte of the block.
                if (offset == 0) return false
                throw EOFException("Truncated archive")
            }
            offset += read
        }
        return true
    }

    /**
     * For example, size 1000 leaves 1000 % 512 = 488 and needs 24 bytes; for size 1024 the outer
     * modulo turns 512 into 0.
     */
    private fun padding(size: Long): Long = (BLOCK - size % BLOCK) % BLOCK

    private fun text(header: ByteArray, offset: Int, length: Int): String {
        var end = offset
        // Header fields end at the first NUL byte or fill their whole width.
        while (end < offset + length && header[end] != 0.toByte()) end++
        return String(header, offset, end - offset, Charsets.UTF_8)
    }

    private fun octal(header: ByteArray, offset: Int, length: Int): Long {
        // Sizes above 8 GiB use the base-256 form, marked by the high bit.
        if (header[offset].toInt() and 0x80 != 0) {
            // The remaining bytes of the field are read as a big-endian number.
            var value = 0L
            for (i in offset + 1 until offset + length) value = (value shl 8) or (header[i].toLong() and 0xff)
            return value
        }
        // Spaces around the octal digits are trimmed, and an empty field counts as 0.
        val digits = text(header, offset, length).trim()
        return if (digits.isEmpty()) 0L else digits.toLong(8)
    }

    private companion object {
        const val BLOCK = 512
    }
}
