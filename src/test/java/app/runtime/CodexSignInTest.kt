package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 14: Codex offers ChatGPT sign-in and an API key for OpenAI, and nothing else. */
@RunWith(RobolectricTestRunner::class)
class CodexSignInTest {
    private val codex = ApplicationProvider.getApplicationContext<AndCodeApplication>().codexRuntime()

    @Test
    fun onlyOpenAiCanBeSignedInAndOnlyThroughTheBrowserMethod() = runBlocking {
        val methods = codex.providerAuthMethods().getValue("openai")
        assertEquals(listOf("oauth" to "Sign in with ChatGPT", "api" to "OpenAI API key"), methods.map { it.type to it.label })
        val refused = runCatching { codex.authorizeProvider("openai", 1, emptyMap()) }.exceptionOrNull()
        assertTrue(refused is IllegalArgumentException)
        assertFalse(codex.removeProviderAuth("anthropic"))
        assertFalse(codex.setProviderApiKey("anthropic", "k", emptyMap()))
        assertFalse(codex.completeProviderOAuth("openai", 0, null))
    }
}
