/*
 * Checks the chat image preview under Robolectric. One test clicks its download and close buttons
 * by test tag and checks that each callback ran once, with download receiving the given image. The
 * other test gives an ftp source and waits for the unavailable text.
 */
package app.chat

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 23: the image viewer offers closing and saving, and says so when an image cannot be read. */
@RunWith(RobolectricTestRunner::class)
class ChatImageViewerTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    /**
     * Order 1 puts the compose rule inside the host activity rule, whose order 0 makes it start
     * first.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun downloadHandsBackTheImageAndCloseCloses() {
        val image = ChatImageSource("data:image/png;base64,AAAA", "image/png", "shot.png")
        val downloads = mutableListOf<ChatImageSource>()
        var closed = 0
        // The second lambda counts closes and the third collects each downloaded source, so the
        // asserts below see exactly what the clicks passed back.
        compose.setContent { ChatImagePreview(image, { closed++ }, { downloads += it }) }
        compose.onNodeWithTag("chat-image-download").performClick()
        compose.onNodeWithTag("chat-image-close").performClick()
        compose.runOnIdle {
            assertEquals(listOf(image), downloads)
            assertEquals(1, closed)
        }
    }

    @Test
    fun unreadableImageIsShownAsUnavailable() {
        val image = ChatImageSource("ftp://example.invalid/a.png", "image/png")
        compose.setContent { ChatImagePreview(image, {}, {}) }
        // Polls for up to 20,000 ms, since the unavailable text may appear only after the preview
        // fails to read the image.
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText("This image is not available").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
