package app.settings3

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.agent.status.ConnectionManager
import app.install.VoskModelStore
import app.runtime.CustomProviderStore
import app.runtime.LocalConnection
import app.runtime.ProviderCredentials
import app.session4.CatalogStore
import app.session4.MessageSet
import app.session4.ProviderCatalogCache
import app.settings2.SettingsStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.SettingsPreferences
import serialization.connection.AgentConfig
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Job 35: sign in to a provider of the OpenCode server, sign out, and add a custom provider. */
@RunWith(RobolectricTestRunner::class)
class ProviderSettingsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val calls = CopyOnWriteArrayList<String>()
    private val routes = mapOf(
        "GET /global/health" to """{"healthy":true,"version":"1.4.2"}""",
        "GET /provider" to """{"all":[{"id":"anthropic","name":"Anthropic"},{"id":"openai","name":"OpenAI"}],"default":{},"connected":["openai"]}""",
        "GET /provider/auth" to """{"anthropic":[{"type":"api","label":"API key"},{"type":"oauth","label":"Claude Pro/Max"}],"cloudflare-workers-ai":[{"type":"api","label":"API key","prompts":[{"type":"text","key":"accountId","message":"Enter your Cloudflare Account ID"}]}]}""",
        "PUT /auth/anthropic" to "true",
        "PUT /auth/cloudflare-workers-ai" to "true",
        "DELETE /auth/openai" to "true",
        "PATCH /config" to "{}",
    )
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val key = exchange.requestMethod + " " + exchange.requestURI.path
            calls += key + " " + exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = routes[key]
            val bytes = (body ?: """{"error":"not found"}""").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        start()
    }
    private val config = AgentConfig(context.getSharedPreferences("provider-settings-test", Context.MODE_PRIVATE)).apply {
        prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"http://127.0.0.1:${server.address.port}/"}]""")
            .putString("selected_connection", "desk")
            .commit()
    }
    private val scope = CoroutineScope(Dispatchers.IO)
    private val connections = ConnectionManager(config, LocalConnection(context), emptyList())
    private val viewModel = ProviderAuthViewModel2(
        CatalogStore(connections, scope, ProviderCatalogCache(config.prefs), MessageSet(context)),
        SettingsStore(SettingsPreferences.open(context)),
        ProviderCredentials(config),
        CustomProviderStore(config),
        config,
        connections,
        VoskModelStore(context, scope, OkHttpClient()),
        "rejected",
        "invalid provider",
        CustomProviderModels(),
        "needs a base URL",
        "no models",
        "fetch failed",
    )

    @After
    fun stop() = server.stop(0)

    private fun await(what: String, condition: (SettingsUiState) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition(viewModel.state.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: ${viewModel.state.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun apiKeySignInAndSignOut() {
        await("providers") { it.providers.size == 2 && it.authMethods.isNotEmpty() }
        assertEquals(setOf("openai"), viewModel.state.value.connectedProviderIds)

        viewModel.openProviderAuth("anthropic")
        await("dialog") { it.authDialog != null }
        assertEquals(listOf("API key", "Claude Pro/Max"), viewModel.state.value.authDialog!!.methods.map { it.label })
        viewModel.selectProviderAuthMethod(0)
        viewModel.updateProviderApiKey("  sk-ant-1  ")
        viewModel.submitProviderAuth()
        await("connected") { it.authNotice == ProviderAuthStatus.CONNECTED }
        assertTrue(calls.any { it.startsWith("PUT /auth/anthropic") && it.contains("\"key\":\"sk-ant-1\"") })
        assertTrue("anthropic" in viewModel.state.value.connectedProviderIds)
        assertEquals(null, viewModel.state.value.authDialog)

        // A method's inputs go as the key's metadata: a real server keeps only type, key and metadata.
        viewModel.openProviderAuth("cloudflare-workers-ai")
        viewModel.selectProviderAuthMethod(0)
        viewModel.updateProviderAuthInput("accountId", "acc-1")
        viewModel.updateProviderApiKey("cf-1")
        viewModel.submitProviderAuth()
        await("connected") { it.authDialog == null && "cloudflare-workers-ai" in it.connectedProviderIds }
        assertTrue(calls.any { it.startsWith("PUT /auth/cloudflare-workers-ai") && it.contains("\"metadata\":{\"accountId\":\"acc-1\"}") })

        viewModel.disconnectProvider("openai")
        await("disconnected") { it.authNotice == ProviderAuthStatus.DISCONNECTED }
        assertFalse("openai" in viewModel.state.value.connectedProviderIds)
    }

    @Test
    fun customProviderIsSentToTheServerAndStored() {
        await("connection") { it.hasOpenCodeConnection }
        viewModel.openAddCustomProvider()
        viewModel.updateCustomProviderId("lab")
        viewModel.updateCustomProviderName("Lab")
        viewModel.updateCustomProviderBaseUrl("http://127.0.0.1:9/v1")
        viewModel.submitCustomProvider()
        // Without models the server accepts the config but the provider is refused.
        await("refusal") { it.customProviderDialog?.error != null }
        assertEquals("At least one model id is required", viewModel.state.value.customProviderDialog!!.error)

        viewModel.updateCustomProviderModels("llama-3, , qwen, llama-3")
        viewModel.submitCustomProvider()
        await("stored") { it.customProviders.isNotEmpty() && it.customProviderDialog == null }
        val stored = viewModel.state.value.customProviders.single()
        assertEquals(listOf("llama-3", "qwen"), stored.models)
        assertTrue(calls.any { it.startsWith("PATCH /config") && it.contains("@ai-sdk/openai-compatible") })

        viewModel.removeCustomProvider("lab")
        await("removed") { it.customProviders.isEmpty() }
    }
}
