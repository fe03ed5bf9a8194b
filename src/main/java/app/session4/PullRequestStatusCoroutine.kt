/*
 * Holds stateless helpers that map pull request statuses, settings, list snapshots and errors into
 * the shapes the screen and chat code take.
 */
package app.session4

import app.chat.AssistantViewModel
import app.chat.PullRequestStatusEntry
import app.screen.ScreenState
import app.settings2.AgentSettings
import app.voice.AssistantVoiceSession
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PullRequestRef
import com.dalvaro.andcode.core.api.PullRequestStatus

object PullRequestStatusCoroutine {
    /**
     * Keeps every pending key but drops refs with no known status; for example, refs [a, b] with
     * only a's status give [statusA].
     */
    fun mapStatuses(
        pending: Map<String, List<PullRequestRef>>,
        statuses: Map<String, PullRequestStatus>,
    ): Map<String, List<PullRequestStatus>> = pending.mapValues { (_, refs) ->
        refs.mapNotNull { ref -> statuses[ref.key] }
    }

    fun pairWithSettings(list: List<String>, settings: AgentSettings): Pair<List<String>, AgentSettings> = list to settings

    fun screenState(snapshot: ListSnapshot, options: ListOptions): ScreenState =
        ScreenState(snapshot.items.sortedWith(ItemComparator(3)), options.primary, options.secondary)

    /**
     * Falls back to the voice_failed string when the throwable has no message.
     */
    fun AssistantVoiceSession.showError(error: Throwable) = showError(message = error.message ?: context.getString(R.string.voice_failed))

    fun AssistantViewModel.reportError(error: Throwable) = reportError(error = error)

    /**
     * Unlike mapStatuses, this keeps every ref and gives a null status where none is known.
     */
    fun statusEntries(
        refs: List<PullRequestRef>,
        statuses: Map<String, PullRequestStatus>,
    ): List<PullRequestStatusEntry> = refs.map { ref ->
        PullRequestStatusEntry(reference = ref, status = statuses[ref.key])
    }
}
