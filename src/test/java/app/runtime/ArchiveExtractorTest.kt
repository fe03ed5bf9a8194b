/*
 * Checks that ArchiveExtractor, given a gzipped tar that TarFixtures builds in memory, refuses
 * entries that would land outside the output folder, strips leading path components, copies hard
 * links and skips a global pax header. Each test writes the archive beside an out folder and
 * extracts into that folder, so any file found next to out shows an escape.
 */
package app.runtime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File
import java.io.IOException
import java.nio.file.Files

/** The archives the runtime unpacks cannot write outside their destination. */
class ArchiveExtractorTest {
    /**
     * JUnit builds one instance per test method, so each test gets its own temporary directory and
     * never sees another test's files.
     */
    private val root = Files.createTempDirectory("extract").toFile()

    private fun extract(vararg entries: TarFixtures.Entry, strip: Int = 0) {
        // a.tar.gz is overwritten on each call, so the second extraction in a test reads only its
        // own entries.
        val archive = File(root, "a.tar.gz").apply { writeBytes(TarFixtures.tarGz(*entries)) }
        ArchiveExtractor().extract(archive, File(root, "out"), strip)
    }

    @Test
    fun entriesClimbingOutOrThroughALinkAreRefused() {
        try {
            extract(TarFixtures.Entry("../escape", data = "x".toByteArray()))
            fail()
        } catch (expected: IOException) {
            assertTrue(expected.message!!.contains("escapes"))
        }
        assertFalse(File(root, "escape").exists())
        try {
            // The symlink entry ('2') named etc points at root itself, so writing etc/passwd
            // through it would create root/passwd; the refusal names that entry.
            extract(TarFixtures.Entry("etc", '2', link = root.absolutePath), TarFixtures.Entry("etc/passwd", data = "x".toByteArray()))
            fail()
        } catch (expected: IOException) {
            assertTrue(expected.message!!.contains("etc/passwd"))
        }
        assertFalse(File(root, "passwd").exists())
    }

    @Test
    fun leadingComponentsAreStrippedAndHardLinksCopied() {
        // With strip = 1, pkg/bin/tool becomes out/bin/tool, and mode 493 (octal 755) leaves it
        // executable; the hard link ('1') names its target by archive path and must end up holding
        // the same bytes.
        extract(
            TarFixtures.Entry("pkg/bin/tool", data = "run".toByteArray(), mode = 493),
            TarFixtures.Entry("pkg/bin/alias", '1', link = "pkg/bin/tool"),
            strip = 1,
        )
        assertEquals("run", File(root, "out/bin/alias").readText())
        assertTrue(File(root, "out/bin/tool").canExecute())
    }

    @Test
    fun aGlobalPaxHeaderAndAStrippedTopFileKeepTheNextEntriesInPlace() {
        // The 'g' entry's body is one pax record whose leading 17 is its whole length in bytes; it
        // is not a file, and README, having only one component, is dropped by strip = 1 without
        // shifting the entries after it.
        extract(
            TarFixtures.Entry("pax_global_header", 'g', data = "17 comment=hello\n".toByteArray()),
            TarFixtures.Entry("README", data = "top".toByteArray()),
            TarFixtures.Entry("pkg/bin/tool", data = "run".toByteArray()),
            strip = 1,
        )
        assertEquals("run", File(root, "out/bin/tool").readText())
    }
}
