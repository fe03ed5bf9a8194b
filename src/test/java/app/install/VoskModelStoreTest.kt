/*
 * Tests the Vosk model store by serving in-memory zip archives from a loopback server, keyed by
 * path, with 404 for unknown paths. Each install builds a fresh store, checks that install accepts
 * the spec, and then waits until the English entry of stateFlow is either InstalledState or
 * Failed. The tests then inspect what is left under filesDir/vosk: the model folder on success,
 * and neither the model folder nor the model-en.partial folder after a failed download.
 */
package app.install

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Job 44: the wake word's offline model is downloaded and unpacked into filesDir/vosk. */
@RunWith(RobolectricTestRunner::class)
class VoskModelStoreTest {
    /**
     * Filled by each test before install; the key is the request path the spec's URL points at.
     */
    private val archives = HashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val bytes = archives[exchange.requestURI.path]
            // An unknown path gets 404 with length -1, so no body is written.
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            bytes?.let { b -> exchange.responseBody.use { it.write(b) } }
            exchange.close()
        }
        start()
    }
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val root = File(context.filesDir, "vosk")

    @After
    fun stop() = server.stop(0)

    /**
     * Each pair becomes one entry; slashes in a name lay out folders inside the archive, so
     * "model-en/..." puts files under the model's top folder.
     */
    private fun zip(vararg entries: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> entries.forEach { (name, data) -> zip.putNextEntry(ZipEntry(name)); zip.write(data); zip.closeEntry() } }
    }.toByteArray()

    /**
     * The URL points at this test's server; approximateBytes is the size the store is told to
     * expect.
     */
    private fun spec(path: String, approximateBytes: Long = 1_000_000L) =
        VoskModelSpec(Language.ENGLISH, "model-en", "http://127.0.0.1:${server.address.port}$path", approximateBytes)

    /** Installs [spec] with a new store and waits for the install to end; returns its final state. */
    private fun install(spec: VoskModelSpec): VoskModelState = runBlocking {
        // A new store for each install, so its state starts empty rather than carrying a previous
        // Failed or InstalledState.
        val store = VoskModelStore(context, CoroutineScope(Dispatchers.IO), OkHttpClient())
        assertTrue(store.install(spec))
        // The !! holds because first only returns once the English entry is one of the two final
        // states.
        withTimeout(10_000) { store.stateFlow.first { it[Language.ENGLISH] is InstalledState || it[Language.ENGLISH] is Failed } }[Language.ENGLISH]!!
    }

    @Test
    fun downloadsAndUnpacksTheModel() {
        archives["/model.zip"] = zip("model-en/graph/words.txt" to "hey\nand\ncode\n".toByteArray())
        assertEquals(InstalledState.INSTANCE, install(spec("/model.zip")))
        assertEquals("hey\nand\ncode\n", File(root, "model-en/graph/words.txt").readText())
        assertFalse(File(root, "model-en.partial").exists())
    }

    @Test
    fun failedDownloadsLeaveNoModel() {
        archives["/other.zip"] = zip("another-dir/graph/words.txt" to "x".toByteArray())
        // 600_000 random bytes barely compress, so this archive stays far above the 100_000 bytes
        // its spec announces below and triggers the "exceeds" failure; the seed 1 makes the bytes
        // the same on every run.
        archives["/big.zip"] = zip("model-en/am/final.mdl" to ByteArray(600_000).also { java.util.Random(1).nextBytes(it) })
        // The archive's only top folder is another-dir, so the expected model-en folder is never
        // found.
        assertEquals(Failed("Archive did not contain model-en"), install(spec("/other.zip")))
        assertFalse(File(root, "model-en").exists())
        assertTrue((install(spec("/big.zip", approximateBytes = 100_000L)) as Failed).message!!.contains("exceeds"))
        // No archive is registered at /missing.zip, so the server's 404 ends up in the failure
        // message.
        assertTrue((install(spec("/missing.zip")) as Failed).message!!.contains("404"))
        assertFalse(File(root, "model-en").exists() || File(root, "model-en.partial").exists())
    }
}
