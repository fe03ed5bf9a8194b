/*
 * Builds gzip-compressed tar archives in memory, one 512-byte ustar header per entry followed by
 * its data padded to whole blocks, and hashes byte arrays to hex. Tests feed tarGz output to code
 * that unpacks archives and use sha256 to state the digest it should expect.
 */
package app.runtime

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream

/** Builds small gzip tar archives for the tests. */
object TarFixtures {
    /**
     * type is the tar type flag ('0' is a regular file); mode 420 is octal 644.
     */
    class Entry(val name: String, val type: Char = '0', val data: ByteArray = ByteArray(0), val link: String = "", val mode: Int = 420)

    fun tarGz(vararg entries: Entry): ByteArray {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { out ->
            for (entry in entries) {
                val header = ByteArray(512)
                fun put(offset: Int, text: String) = text.toByteArray().copyInto(header, offset)
                put(0, entry.name)
                put(100, String.format("%07o", entry.mode))
                put(108, "0000000")
                put(116, "0000000")
                put(124, String.format("%011o", entry.data.size))
                put(136, "00000000000")
                header[156] = entry.type.code.toByte()
                put(157, entry.link)
                put(257, "ustar")
                // The checksum is summed while its own eight bytes hold spaces, as ustar requires.
                for (i in 148 until 156) header[i] = ' '.code.toByte()
                // Written as six octal digits, a NUL and a space.
                put(148, String.format("%06o", header.sumOf { it.toInt() and 0xff }) + "\u0000 ")
                out.write(header)
                out.write(entry.data)
                // Rounds data up to a whole block: 700 bytes gets 324 zero bytes, while 512 gets
                // none.
                val padding = (512 - entry.data.size % 512) % 512
                out.write(ByteArray(padding))
            }
            // Two zero blocks mark the archive's end.
            out.write(ByteArray(1024))
        }
        return bytes.toByteArray()
    }

    /**
     * Lowercase hex, two digits per byte, 64 characters.
     */
    fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
