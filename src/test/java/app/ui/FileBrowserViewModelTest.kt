/*
 * Checks FileBrowserViewModel against a proxy repository that returns a fixed folder listing, git
 * branch, git changes and search results. The proxy records the first two arguments of each files
 * call in listed, so a test can see which relative path and workspace directory the view model
 * asked for. The vcsInfo answer can be made to throw, which lets one test act out a folder that is
 * not a git repository. awaitState idles the Robolectric main looper between polls so the view
 * model's loading can finish.
 */
package app.ui

import android.os.Looper
import app.agent.status.AssistantRepository
import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSearchText
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 30: the workspace detail screen's folder listing, git state and search. */
@RunWith(RobolectricTestRunner::class)
class FileBrowserViewModelTest {
    /**
     * Pairs of (path, directory) from every files call, in call order.
     */
    private val listed = mutableListOf<Pair<Any?, Any?>>()

    /**
     * When vcsFailure is not null it becomes the message of the exception vcsInfo throws;
     * findFiles also asserts it gets the query 'Foo' and directory '/w', and unknown methods throw
     * UnsupportedOperationException.
     */
    private fun repository(vcsFailure: String?) = Proxy.newProxyInstance(
        AssistantRepository::class.java.classLoader, arrayOf(AssistantRepository::class.java),
    ) { _, method, args ->
        when (method.name) {
            "files" -> {
                // The arguments are recorded as passed, before the single 'src' directory entry is
                // returned for any folder.
                listed += args[0] to args[1]
                listOf(OpenCodeFileNode(name = "src", path = "src", absolute = "/w/src", type = "directory"))
            }
            "vcsInfo" -> if (vcsFailure != null) throw IllegalStateException(vcsFailure) else OpenCodeVcsInfo(branch = "main")
            "vcsStatus" -> listOf(OpenCodeFileChange(path = "README.md", additions = 2))
            "vcsDiff" -> emptyList<OpenCodeFileChange>()
            "findFiles" -> listOf("src/Foo.kt").also { assertEquals(listOf("Foo", "/w"), args.take(2)) }
            "searchText" -> listOf(
                OpenCodeSearchMatch(OpenCodeSearchText("src/Bar.kt"), OpenCodeSearchText("Foo()"), 3, 0),
            )
            else -> throw UnsupportedOperationException(method.name)
        }
    } as AssistantRepository

    private fun FileBrowserViewModel.awaitState(condition: (FileBrowserUiState) -> Boolean): FileBrowserUiState {
        // 500 rounds of 10 ms, about 5 s, before giving up with the last state.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(uiState.value)) return uiState.value
            Thread.sleep(10)
        }
        throw AssertionError("state not reached: ${uiState.value}")
    }

    @Test
    fun browsesRelativeToTheWorkspaceAndShowsItsGitState() {
        val viewModel = FileBrowserViewModel(repository(null), WorkspaceRef("/w", "w", "/w"))
        val state = viewModel.awaitState { !it.isLoading && !it.isLoadingEntries }
        assertEquals("main", state.vcsInfo?.branch)
        assertEquals(listOf("README.md"), state.fileStatuses.map { it.displayPath })
        assertEquals(listOf("src"), state.entries.map { it.name })

        // The absolute '/w/src' must become the workspace-relative 'src', so listed holds the
        // first root listing ('' under '/w') followed by 'src' under '/w'.
        viewModel.openDirectory("/w/src")
        viewModel.awaitState { !it.isLoadingEntries }
        assertEquals(listOf<Pair<Any?, Any?>>("" to "/w", "src" to "/w"), listed)
    }

    @Test
    fun aFolderOutsideGitIsNoErrorAndSearchFindsNamesAndText() {
        val viewModel = FileBrowserViewModel(repository("fatal: not a git repository"), WorkspaceRef("/w", "w", "/w"))
        val state = viewModel.awaitState { !it.isLoading && !it.isLoadingEntries }
        // The git failure must appear neither as a screen error nor as branch info.
        assertNull(state.error)
        assertNull(state.vcsInfo)

        // Surrounding spaces are expected to be trimmed before the repository sees the query,
        // which the findFiles check above enforces.
        viewModel.search("  Foo ")
        val found = viewModel.awaitState { !it.isSearching }
        assertEquals(listOf("src/Foo.kt"), found.fileMatches)
        assertEquals(listOf("src/Bar.kt"), found.contentMatches.map { it.path.text })

        // A blank query clears the file matches at once, with no waiting.
        viewModel.search(" ")
        assertEquals(emptyList<String>(), viewModel.uiState.value.fileMatches)
    }
}
