/*
 * Packs many zero-argument view model actions into one callable class: each instance holds a
 * receiver and an integer kind, and invoke casts the receiver to the type that kind expects and
 * runs the matching step. Most kinds either call one view model method or build a job object from
 * the view model and pass it, with the view model's scope, to O3.D_2.v. Several kinds first check
 * current state, such as a running sync or export, loaded content or an active stream, and do
 * nothing when the check fails. The state-changing kinds read a state holder's value, build a copy
 * and write it back, repeating while k rejects the write. The companion supplies the name and
 * signature text that the chat and agents constructors pass to the superclass.
 */
package app.navigation

import agents.AgentsViewModel
import android.os.Build
import androidx.lifecycle.viewModelScope
import chat.AbortJob
import app.chat.ChatUiState
import chat.ChatViewModel
import chat.ResendJob
import client.CodexClient
import reminders.ReminderScheduler
import screens.ContentViewModel
import screens.LoadContentJob
import screens.ScreenViewModel
import shell.ShellViewModel
import workspace.ClearedSignal
import workspace.ExportJob
import workspace.ExportLoadJob
import workspace.ExportRunning
import workspace.ExportState
import workspace.ExportViewModel
import workspace.FetchJob
import workspace.PullJob
import workspace.PushJob
import workspace.ReconnectJob
import workspace.StartSyncJob
import workspace.SyncProgress
import workspace.SyncState
import workspace.SyncViewModel

/** Bound references to view model actions; [kind] selects the action that is run. */
class ActionReference : kotlin.jvm.internal.k_2, D3.a_2 {
    /**
     * Set once at construction; invoke switches on it. Any value outside 0 through 28 falls to the
     * secondary screen action. The receiver must be the type that kind casts to, or the `as` cast
     * throws ClassCastException.
     */
    @JvmField
    val kind: Int

    /**
     * General form that takes every piece of metadata from the caller; flags moves ahead of owner
     * when handed to the superclass.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int
    ) : super(arity, flags, owner, receiver, name, signature) {
        this.kind = kind
    }

    /**
     * Chat form: owner is fixed to ChatViewModel, arity and flags to zero, and the name and
     * signature text come from kind.
     */
    constructor(kind: Int, receiver: Any?) :
        super(0, 0, ChatViewModel::class.java, receiver, chatName(kind), chatSignature(kind)) {
        this.kind = kind
    }

    /**
     * Agents form with the view model as receiver; the label comes from kind, but invoke still
     * dispatches on kind alone.
     */
    constructor(viewModel: AgentsViewModel, kind: Int) :
        super(0, 0, AgentsViewModel::class.java, viewModel, agentsName(kind), agentsSignature(kind)) {
        this.kind = kind
    }

    /**
     * Every kind except 22 returns the value read from q3.y_2.a; kind 22 returns a Boolean
     * instead.
     */
    override fun invoke(): Any? {
        // Used only by kind 22; it stays true unless the exact-alarm check below clears it.
        var z = true
        val unit = q3.y_2.a
        return when (kind) {
            0 -> {
                // When there is no session, this kind and the other shell kinds (3, 4, 9) do
                // nothing.
                val session = (receiver as ShellViewModel).session
                if (session != null) {
                    session.stop()
                }
                unit
            }
            1 -> {
                val viewModel = receiver as SyncViewModel
                val job = PullJob(viewModel, null)
                // Launch pattern shared with kinds 6, 7, 19, 20 and 24: the job gets the view
                // model and a null last argument, then goes to O3.D_2.v with the view model's
                // scope, two nulls and 3.
                O3.D_2.v(viewModel.scope, null, null, job, 3)
                unit
            }
            2 -> {
                (receiver as ScreenViewModel).onPrimaryAction()
                unit
            }
            3 -> {
                val session = (receiver as ShellViewModel).session
                if (session != null) {
                    // The buffer is emptied before ClearedSignal is passed to the signal holder's
                    // m. Keeping this order means the buffer is already empty when the signal is
                    // written.
                    val output = session.connection.terminal.output
                    output.clear()
                    val cleared = ClearedSignal
                    val signal = output.signal
                    signal.m(null, cleared)
                }
                unit
            }
            4 -> {
                val session = (receiver as ShellViewModel).session
                if (session != null) {
                    // Unlike the scope-plus-3 launches, the reconnect passes V3.d_2.j_2 as the
                    // second argument and 2 as the last; kind 9 repeats these exact steps.
                    O3.M.a
                    val io = V3.d_2.j_2
                    val job = ReconnectJob(session, null)
                    O3.D_2.v(session.scope, io, null, job, 2)
                }
                unit
            }
            5 -> {
                (receiver as SyncViewModel).refresh()
                unit
            }
            6 -> {
                val viewModel = receiver as SyncViewModel
                val job = PushJob(viewModel, null)
                // Kind 19 repeats this push launch, and kind 20 repeats kind 7's fetch launch.
                O3.D_2.v(viewModel.scope, null, null, job, 3)
                unit
            }
            7 -> {
                val viewModel = receiver as SyncViewModel
                val job = FetchJob(viewModel, null)
                O3.D_2.v(viewModel.scope, null, null, job, 3)
                unit
            }
            8 -> {
                val viewModel = receiver as ContentViewModel
                // Loads only while content is still null, so calls made after a load has stored
                // content do nothing; kind 25 repeats this.
                if (viewModel.content.value == null) {
                    O3.D_2.v(viewModel.viewModelScope, null, null, LoadContentJob(viewModel, null), 3)
                }
                unit
            }
            9 -> {
                val session = (receiver as ShellViewModel).session
                if (session != null) {
                    O3.M.a
                    val io = V3.d_2.j_2
                    val job = ReconnectJob(session, null)
                    O3.D_2.v(session.scope, io, null, job, 2)
                }
                unit
            }
            10 -> {
                val viewModel = receiver as SyncViewModel
                val state = viewModel.state
                // Only starts when no sync is already in progress.
                if ((state.value as SyncState).status !is SyncProgress) {
                    // The target is read before the status changes and is handed to StartSyncJob.
                    // Setting SyncProgress and clearing error before the job is built means a
                    // repeat call sees the progress status and skips.
                    val target = (state.value as SyncState).target
                    state.m(
                        null,
                        (state.value as SyncState).copy(status = SyncProgress(0.0f, ""), error = null)
                    )
                    val job = StartSyncJob(viewModel, target, null)
                    O3.D_2.v(viewModel.scope, null, null, job, 3)
                }
                unit
            }
            11 -> {
                (receiver as SyncViewModel).refresh()
                unit
            }
            12 -> {
                (receiver as AgentsViewModel).refresh()
                unit
            }
            13 -> {
                // Editing needs all of these: a client, a session id, no stream in progress, a
                // CodexClient whose capabilities report supportsEdit, and at least one user
                // message. If any is missing, the kind returns without changing state.
                val viewModel = receiver as ChatViewModel
                val client = viewModel.client
                if (client != null) {
                    val state = viewModel.state
                    val sessionId = (state.value as ChatUiState).sessionId
                    if (sessionId != null && !(state.value as ChatUiState).isStreaming) {
                        val codexClient = client as? CodexClient
                        if (codexClient != null) {
                            val capabilities = codexClient.capabilities()
                            if (capabilities != null && capabilities.supportsEdit) {
                                // Drops the last user message and all after it, keeping its text as the edit draft.
                                val messages = (state.value as ChatUiState).messages
                                // For messages [u1, a1, u2, a2], where u marks user messages,
                                // index is 2, removed is [u2, a2] and the draft becomes u2's text.
                                val index = messages.indexOfLast { it.isUser }
                                if (index < 0) {
                                    return unit
                                }
                                val removed = messages.subList(index, messages.size).toList()
                                val editText = messages[index].text()
                                // Removal goes by id rather than by position, and the filter runs
                                // on the freshly read state on each pass. Messages whose ids are
                                // not in this set therefore survive, even if the list changed
                                // after the snapshot.
                                val removedIds = removed.map { it.id }.toSet()
                                // Repeats read, copy and k until k accepts the read value paired
                                // with its copy; kinds 14, 18 and 28 use the same loop.
                                do {
                                    val value = state.value
                                    val current = value as ChatUiState
                                    val remaining = current.messages.filter { !removedIds.contains(it.id) }
                                } while (!state.k(value, current.copy(messages = remaining, editDraft = editText)))
                                // The job receives the removed messages plus the client and
                                // session id captured before the state change.
                                O3.D_2.v(
                                    viewModel.viewModelScope,
                                    null,
                                    null,
                                    ResendJob(removed, client, sessionId, viewModel, null),
                                    3
                                )
                                return unit
                            }
                        }
                    }
                }
                unit
            }
            14 -> {
                // Clears editDraft; when there is no draft, it still writes a copy with null.
                val state = (receiver as ChatViewModel).state
                do {
                    val value = state.value
                } while (!state.k(value, (value as ChatUiState).copy(editDraft = null)))
                unit
            }
            15 -> {
                // Without a client or session id nothing happens. Otherwise stopStreaming runs
                // directly, before AbortJob is launched, so the local stop does not wait on that
                // job.
                val viewModel = receiver as ChatViewModel
                val client = viewModel.client
                if (client != null) {
                    val sessionId = (viewModel.state.value as ChatUiState).sessionId
                    if (sessionId != null) {
                        viewModel.stopStreaming(sessionId)
                        O3.D_2.v(viewModel.viewModelScope, null, null, AbortJob(viewModel, client, sessionId, null), 3)
                    }
                }
                unit
            }
            16 -> {
                (receiver as ChatViewModel).checkForStall()
                unit
            }
            17 -> {
                (receiver as AgentsViewModel).refreshProvidersOnly()
                unit
            }
            18 -> {
                val state = (receiver as ChatViewModel).state
                do {
                    val value = state.value
                } while (!state.k(value, (value as ChatUiState).copy(patchDiff = null)))
                unit
            }
            19 -> {
                val viewModel = receiver as SyncViewModel
                val job = PushJob(viewModel, null)
                O3.D_2.v(viewModel.scope, null, null, job, 3)
                unit
            }
            20 -> {
                val viewModel = receiver as SyncViewModel
                val job = FetchJob(viewModel, null)
                O3.D_2.v(viewModel.scope, null, null, job, 3)
                unit
            }
            21 -> {
                (receiver as ReminderScheduler).openExactAlarmSettings()
                unit
            }
            22 -> {
                val scheduler = receiver as ReminderScheduler
                // Exact alarms need the user's permission from API 31 on.
                if (Build.VERSION.SDK_INT >= 31) {
                    // canScheduleExactAlarms is only reached on API 31 and above, where
                    // AlarmManager provides it.
                    if (!scheduler.alarmManager.canScheduleExactAlarms()) {
                        z = false
                    }
                }
                z
            }
            23 -> {
                (receiver as AgentsViewModel).refreshAll()
                unit
            }
            24 -> {
                val viewModel = receiver as ExportViewModel
                // Launched on every call, with no state guard, unlike kinds 10 and 28.
                val job = ExportLoadJob(viewModel, null)
                O3.D_2.v(viewModel.scope, null, null, job, 3)
                unit
            }
            25 -> {
                val viewModel = receiver as ContentViewModel
                if (viewModel.content.value == null) {
                    O3.D_2.v(viewModel.viewModelScope, null, null, LoadContentJob(viewModel, null), 3)
                }
                unit
            }
            26 -> {
                (receiver as ContentViewModel).reload()
                unit
            }
            27 -> {
                (receiver as ContentViewModel).retry()
                unit
            }
            28 -> {
                val viewModel = receiver as ExportViewModel
                val state = viewModel.state
                // Only starts when no export is already running.
                if ((state.value as ExportState).status !is ExportRunning) {
                    // Unlike kind 10, the change to ExportRunning(null, null) goes through the
                    // retry loop; the target is read once, before that loop.
                    val target = (state.value as ExportState).target
                    do {
                        val value = state.value
                    } while (!state.k(
                            value,
                            (value as ExportState).copy(status = ExportRunning(null, null), error = null)
                        )
                    )
                    val job = ExportJob(viewModel, target, null)
                    O3.D_2.v(viewModel.scope, null, null, job, 3)
                }
                unit
            }
            else -> {
                (receiver as ScreenViewModel).onSecondaryAction()
                unit
            }
        }
    }

    companion object {
        /**
         * Name and signature must stay in step. Each kind listed in one helper appears in the
         * other with the same method name plus ()V; kind 13 and any other value get
         * editLastUserMessage.
         */
        private fun chatName(kind: Int): String = when (kind) {
            14 -> "consumeEditDraft"
            15 -> "abort"
            16 -> "checkForStall"
            18 -> "dismissPatchDiff"
            else -> "editLastUserMessage"
        }

        private fun chatSignature(kind: Int): String = when (kind) {
            14 -> "consumeEditDraft()V"
            15 -> "abort()V"
            16 -> "checkForStall()V"
            18 -> "dismissPatchDiff()V"
            else -> "editLastUserMessage()V"
        }

        /**
         * Same pairing rule as the chat helpers, with 17 the only listed kind and every other kind
         * labelled refreshAgents.
         */
        private fun agentsName(kind: Int): String = when (kind) {
            17 -> "refreshProvidersOnly"
            else -> "refreshAgents"
        }

        private fun agentsSignature(kind: Int): String = when (kind) {
            17 -> "refreshProvidersOnly()V"
            else -> "refreshAgents()V"
        }
    }
}
