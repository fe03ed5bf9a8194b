/*
 * Renders CodeBlockComposable with the composition's own clipboard and checks that the corner copy
 * button puts the block's full text on it. The clipboard is captured while composing, then read on
 * the UI thread after the click.
 */
package app.chat

import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.platform.ClipboardManager
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 23: a code block in a message copies its code with the button over its corner. */
@RunWith(RobolectricTestRunner::class)
class CodeBlockCopyTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun copyButtonPutsTheWholeCodeOnTheClipboard() {
        // Several lines with indentation, so a copy that dropped newlines or leading spaces would
        // not match.
        val code = "fun main() {\n    println(\"hi\")\n}"
        // Assigned during composition; it is used only after setContent has run.
        lateinit var clipboard: ClipboardManager
        compose.setContent {
            clipboard = LocalClipboardManager.current
            CodeBlockComposable(clipboard, code, LocalContext.current)
        }
        compose.onNodeWithText(code).assertExists()
        compose.onNodeWithTag("chat-code-block-copy").performClick()
        // Read inside runOnIdle so the click has been handled before the clipboard is checked.
        compose.runOnIdle { assertEquals(code, clipboard.getText()?.text) }
    }
}
