package app.settings3

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import app.agent.status.AgentId
import app.agent.status.WorkspaceRef
import app.filetype.FileStatus
import app.navigation.DrawerAgent
import app.navigation.DrawerRecentSession
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer: a link, the session search, and deleting a selection of sessions together. */
@RunWith(RobolectricTestRunner::class)
class SessionDrawerTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private fun session(id: String, title: String, unread: Boolean) =
        DrawerRecentSession(id, title, "1m", "/workspace", false, unread, FileStatus.IDLE, runtimeId = "local", agent = AgentId.OPEN_CODE, pullRequest = null, isPinned = false)

    @Test
    fun searchMenuAndBulkDelete() {
        val calls = mutableListOf<String>()
        val deleted = mutableListOf<Set<String>>()
        compose.setContent {
            FileNodeMapper.drawerContent(
                listOf(session("a", "Fix login", unread = true), session("b", "Write docs", unread = false)),
                listOf(WorkspaceRef("/workspace/app", "app", "/workspace/app")), null, {}, { calls += "route:$it" }, { calls += "open:${it.id}" },
                {}, listOf(DrawerAgent("local", AgentId.OPEN_CODE)), "local", {}, {}, {}, { _, _, _ -> }, {}, {},
                { deleted += it }, emptySet(), {}, true,
            )
        }
        compose.onNodeWithText("Schedules").performClick()
        compose.onNodeWithText("Search sessions").performTextInput("docs")
        compose.onNodeWithText("Fix login").assertDoesNotExist()
        compose.onNodeWithText("Write docs").performClick()
        compose.runOnIdle { assertEquals(listOf("route:schedules", "open:b"), calls) }
        compose.onNodeWithText("Write docs").performTouchInput { longClick() }
        compose.onNodeWithText("1 selected").assertExists()
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.runOnIdle { assertEquals(listOf(setOf("b")), deleted) }
    }
}
