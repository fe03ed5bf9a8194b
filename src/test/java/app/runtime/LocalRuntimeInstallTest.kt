/*
 * Runs CodexClient.install and rollback against a local HttpServer. The server hands out an
 * OpenCode release JSON, an alpine latest-releases.yaml and the two tar.gz archives, each built in
 * memory and listed with its real SHA-256. Answers come from the files map by request path, so a
 * test can swap an archive between installs. An install unpacks the alpine archive as the rootfs
 * and OpenCode into usr/local/bin, records metadata and removes the staging folder. A checksum
 * mismatch leaves the live environment as it was, and rollback brings back the previous install
 * once.
 */
package app.runtime

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.agent.status.AgentId
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

/**
 * Job 8: the local runtime's environment is installed from the Alpine and OpenCode releases,
 * checked against their published SHA-256 and swapped in with the old one kept for rollback.
 */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeInstallTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The runtime folder is wiped when the test is built, so each test starts with nothing
     * installed.
     */
    private val baseDir = File(context.filesDir, "runtime").apply { deleteRecursively(); mkdirs() }
    /**
     * Maps a request path to its body; a path missing from the map is answered with 404.
     */
    private val files = HashMap<String, ByteArray>()
    private lateinit var server: HttpServer
    private lateinit var client: CodexClient

    /**
     * A directory entry ('5'), an executable busybox (mode 493, octal 755), a symlink ('2') from
     * bin/sh to the absolute /bin/busybox, and a plain file.
     */
    private val alpine = TarFixtures.tarGz(
        TarFixtures.Entry("bin/", '5'),
        TarFixtures.Entry("bin/busybox", data = "busybox".toByteArray(), mode = 493),
        TarFixtures.Entry("bin/sh", '2', link = "/bin/busybox"),
        TarFixtures.Entry("etc/os-release", data = "NAME=Alpine".toByteArray()),
    )
    private val openCode = TarFixtures.tarGz(TarFixtures.Entry("opencode", data = "#!/bin/sh\necho 1.2.3".toByteArray(), mode = 493))

    @Before
    fun serve() {
        // Port 0 picks a free port, which is read back below to build the base URL.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // A length of -1 tells HttpServer that the response has no body.
            if (body == null) exchange.sendResponseHeaders(404, -1) else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
        val base = "http://localhost:${server.address.port}"
        // The asset is the arm64 musl build, whose digest carries the sha256: prefix and whose
        // download URL points back at this server.
        files["/opencode/latest"] = """{"tag_name":"v1.2.3","body":"notes","assets":[
            {"name":"opencode-linux-arm64-musl.tar.gz","size":${openCode.size},"browser_download_url":"$base/dl/opencode.tar.gz","digest":"sha256:${TarFixtures.sha256(openCode)}"}]}""".toByteArray()
        files["/alpine/aarch64/latest-releases.yaml"] = """---
-
  title: "Mini root filesystem"
  flavor: alpine-minirootfs
  version: 3.20.3
  file: alpine-minirootfs-3.20.3-aarch64.tar.gz
  size: ${alpine.size}
  sha256: ${TarFixtures.sha256(alpine)}
""".toByteArray()
        files["/alpine/aarch64/alpine-minirootfs-3.20.3-aarch64.tar.gz"] = alpine
        files["/dl/opencode.tar.gz"] = openCode
        val http = OkHttpClient()
        // The lambda supplies the agent instructions. The release client reads OpenCode's release
        // from opencode/latest and alpine's from under alpine/, requesting the aarch64 folder for
        // arm64-v8a.
        client = CodexClient(context, baseDir, "arm64-v8a", ReadWriteGuard(), { "Keep answers short." }, http,
            LocalRuntimeReleaseClient(http, "$base/opencode/latest", "$base/alpine/"))
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun installUnpacksAlpineAndOpenCodeAndRecordsTheRuntime() {
        val steps = ArrayList<String>()
        val metadata = client.install(setOf(AgentId.OPEN_CODE), false) { _, step, _ -> steps.add(step) }

        assertEquals("1.2.3", metadata.version)
        assertEquals(4096, metadata.port)
        assertEquals("arm64-v8a", metadata.abi)
        assertTrue(metadata.has(AgentId.OPEN_CODE))
        assertFalse(metadata.hasFullDevelopmentTools())
        val rootfs = File(baseDir, "environment/rootfs")
        assertTrue(File(rootfs, "usr/local/bin/opencode").canExecute())
        assertTrue(File(rootfs, "bin/busybox").canExecute())
        // The symlink keeps its absolute target and is not rewritten into a rootfs path.
        assertEquals("/bin/busybox", java.nio.file.Files.readSymbolicLink(File(rootfs, "bin/sh").toPath()).toString())
        assertEquals(metadata, client.metadata())
        // The progress callback's second argument is the step name, and Installed is the last one
        // reported.
        assertEquals("Installed", steps.last())
        // The staging folder used while installing is gone once the install succeeds.
        assertFalse(File(baseDir, "environment.staging").exists())
    }

    @Test
    fun aDownloadThatFailsItsChecksumLeavesTheInstalledEnvironmentAlone() {
        client.install(setOf(AgentId.OPEN_CODE), false) { _, _, _ -> }
        val before = client.metadata()
        // Only the served bytes change while the published digest stays the old one, so the next
        // download fails its check.
        files["/dl/opencode.tar.gz"] = TarFixtures.tarGz(TarFixtures.Entry("opencode", data = "tampered".toByteArray()))

        try {
            client.install(setOf(AgentId.OPEN_CODE), false) { _, _, _ -> }
            fail("a tampered download must not install")
        } catch (expected: java.io.IOException) {
            assertTrue(expected.message!!.startsWith("Checksum mismatch"))
        }
        // Both the metadata and the installed opencode binary are still those of the first
        // install.
        assertEquals(before, client.metadata())
        assertTrue(File(baseDir, "environment/rootfs/usr/local/bin/opencode").readText().contains("echo 1.2.3"))
    }

    @Test
    fun rollbackRestoresThePreviousEnvironmentAndItsMetadata() {
        client.install(setOf(AgentId.OPEN_CODE), false) { _, _, _ -> }
        val first = client.metadata()!!
        client.install(setOf(AgentId.OPEN_CODE), false) { _, _, _ -> }
        // The marker is written only into the second environment, so its absence after rollback
        // shows the first one is live again.
        File(baseDir, "environment/rootfs/marker").writeText("second")

        assertTrue(client.rollback())
        assertEquals(first.installedAt, client.metadata()!!.installedAt)
        assertFalse(File(baseDir, "environment/rootfs/marker").exists())
        // Only one previous environment is kept, so a second rollback returns false.
        assertFalse(client.rollback())
    }

    @Test
    fun unsupportedAbisAndMissingMuslBuildsAreRefused() {
        val http = OkHttpClient()
        val releases = LocalRuntimeReleaseClient(http, "http://localhost:${server.address.port}/opencode/latest", "http://localhost:${server.address.port}/alpine/")
        try {
            releases.latest("armeabi-v7a")
            fail()
        } catch (expected: IllegalArgumentException) {
            assertEquals("Local runtime does not support ABI armeabi-v7a", expected.message)
        }
        try {
            // x86_64 maps to x64, but the served release has only an arm64 musl asset, so the
            // lookup fails with IOException.
            releases.latest("x86_64")
            fail()
        } catch (expected: java.io.IOException) {
            assertTrue(expected.message!!.contains("no musl build for x64"))
        }
        // Nothing was installed in this test, so installedRuntime is null.
        assertNull(client.installedRuntime())
    }
}
