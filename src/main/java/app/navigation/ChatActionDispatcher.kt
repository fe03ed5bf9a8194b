/*
 * Routes a single-argument callback to one of many receiver operations, picked by an integer code
 * fixed when the dispatcher is built. Most codes cast the receiver to a session view model, a
 * settings store or another collaborator, cast the argument to the expected type, and make one
 * call or one state update. The session-related codes share the view model's `uiState` flow, its
 * `connection` and its `viewModelScope`. They update local state first and then launch network
 * work, so the UI reflects the change before the remote call finishes.
 */
package app.navigation

import app.chat.SessionViewModel
import app.chat.UnavailablePart
import app.chat.LoadingPart
import app.chat.PatchPart
import app.chat.syncAnswer
import app.chat.cancelQuestion
import app.chat.loadPatchDiff
import schedule.Schedule
import app.schedule2.AlarmScheduler
import app.schedule.ScheduleViewModel as NotificationActionReceiver
import app.permission.NotificationCanceller
import app.session4.SessionTracker
import app.settings2.SettingsStore
import app.settings3.ProviderAuthViewModel
import app.settings3.ProviderAuthViewModel2
import app.ui.WorkspaceViewModel
import app.runtime.ClaudeCodeProvider
import app.runtime.StagedSystemPrompt
import app.runtime.CompositeOutput.Companion.normalizeQuestionAnswers as buildAnswerState
import app.agent.status.AssistantRepository
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

/** Bound one-argument action; [action] selects which receiver member is invoked. */
class ChatActionDispatcher(
  private val action: Int,
  private val receiver: Any,
) : (Any?) -> Any? {
  /**
   * The form compiled callers use for a bound member reference; only [receiver] and [action] decide
   * what runs.
   */
  constructor(arity: Int, receiver: Any, owner: Class<*>, name: String, signature: String, flags: Int, action: Int) :
    this(action, receiver)

  /**
   * Whatever the selected member returns is passed back as the result. A wrong receiver type, or a
   * null or wrong-typed argument, makes its cast throw. Any code not listed here, such as 1 to 3,
   * 12 or anything above 28, falls through to the last branch.
   */
  override fun invoke(p1: Any?) = when (action) {
    0 -> (receiver as ProviderAuthViewModel2).connectProvider(p1 as String)
    4 -> (receiver as ProviderAuthViewModel2).preferences.setSelectedAgent(p1 as String)
    5 -> {
      // A null variant is stored as is, which leaves no variant selected.
      val variant = p1 as String?
      (receiver as SessionViewModel).uiState.update { it.copy(selectedVariant = variant) }
    }
    6 -> {
      val granted = p1 as Boolean?
      val vm = receiver as SessionViewModel
      vm.setFastMode(granted)
    }
    7 -> {
      // An index outside the list matches no element, so both lists stay unchanged.
      val index = p1 as Int
      (receiver as SessionViewModel).uiState.update { state ->
        val thumbIndex = state.attachments.getOrNull(index)?.let { removed ->
          if (removed.mime.startsWith("image/")) {
            // The number of images before the removed one is its position among the image
            // previews. For example, with attachments [text, image, image], removing index 2
            // counts one earlier image, so preview 1 is dropped.
            val before = state.attachments.take(index)
            before.count { it.mime.startsWith("image/") }
          } else null
        }
        state.copy(
          attachments = state.attachments.filterIndexed { i, _ -> i != index },
          imagePreviews = state.imagePreviews.let { prevs ->
            if (thumbIndex != null) prevs.filterIndexed { i, _ -> i != thumbIndex } else prevs
          },
        )
      }
    }
    8 -> {
      val requestId = p1 as String
      val vm = receiver as SessionViewModel
      val conn = vm.connection
      // Without a connection, or when no pending question has this id, nothing changes and Unit is
      // returned.
      if (conn != null) {
        val entry = vm.uiState.value.pendingQuestions
          .find { it.request.id == requestId }
        if (entry != null) {
          val request = entry.request
          val answerState = request.questions.mapIndexed { qi, q ->
            val selected = entry.selectedAnswers.getOrElse(qi) { emptyList() }
            // Each question's answer is built from the choices stored at the same index, and a
            // missing index counts as no selection.
            buildAnswerState(q, selected, q.multiple)
          }
          // If any question is left unanswered, an error is marked on that entry only and nothing
          // is sent.
          if (answerState.any { it.isEmpty() }) {
            vm.uiState.update { state ->
              state.copy(pendingQuestions = state.pendingQuestions.map {
                if (it.request.id == requestId) it.copy(error = "Answer required") else it
              })
            }
          } else {
            // The entry is marked as submitting and its old error is cleared before the coroutine
            // starts, so the UI shows progress straight away.
            vm.uiState.update { state ->
              state.copy(pendingQuestions = state.pendingQuestions.map {
                if (it.request.id == requestId) it.copy(isSubmitting = true, error = null) else it
              })
            }
            vm.viewModelScope.launch {
              syncAnswer(conn, requestId, answerState, vm, entry)
            }
          }
        }
      }
      Unit
    }
    9 -> {
      val requestId = p1 as String
      val vm = receiver as SessionViewModel
      val conn = vm.uiState.value.pendingQuestions.find { it.request.id == requestId }
      // The question is removed locally even when there is no connection. The remote cancel runs
      // only when a connection exists.
      if (conn != null) {
        vm.uiState.update { state ->
          state.copy(pendingQuestions = state.pendingQuestions.filter { it.request.id != requestId })
        }
        val c = vm.connection
        if (c != null) {
          vm.viewModelScope.launch { cancelQuestion(c, requestId, vm, conn) }
        }
      }
      Unit
    }
    10 -> {
      val requestId = p1 as String
      val vm = receiver as SessionViewModel
      // Only the id is recorded and the question removed locally. This code makes no remote call.
      vm.autoRejectedQuestionIds.add(requestId)
      vm.uiState.update { state ->
        state.copy(pendingQuestions = state.pendingQuestions.filter { it.request.id != requestId })
      }
    }
    11 -> {
      val id = p1 as String
      (receiver as SessionViewModel).uiState.update { it.copy(dismissedTodoBarId = id) }
    }
    13 -> (receiver as SettingsStore).setAutoAcceptPermissions(p1 as Boolean)
    14 -> (receiver as SessionViewModel).sendMessage(p1 as String, false)
    15 -> {
      val patch = p1 as PatchPart
      val vm = receiver as SessionViewModel
      // The loading state is set first. Both fallback branches below replace it with an
      // unavailable state.
      vm.uiState.update { it.copy(patchDiff = LoadingPart(patch.id, patch.files)) }
      val conn = vm.connection
      // A diff is loaded only when the connection is an `AssistantRepository` and a session id
      // exists.
      if (conn is AssistantRepository) {
        val sid = vm.uiState.value.sessionId
        if (sid != null) {
          val cwd = vm.uiState.value.sessionDirectory
          vm.viewModelScope.launch {
            loadPatchDiff(vm, conn, sid, cwd, patch)
          }
        } else {
          vm.uiState.update { it.copy(patchDiff = UnavailablePart(patch.id, patch.files)) }
        }
      } else {
        vm.uiState.update { it.copy(patchDiff = UnavailablePart(patch.id, patch.files)) }
      }
    }
    16 -> {
      val text = p1 as String?
      val vm = receiver as SessionViewModel
      val sid = vm.uiState.value.sessionId
      // Before a session exists, the prompt is staged in the draft. Afterwards it is applied to
      // the current session.
      if (sid == null) {
        vm.uiState.update { it.copy(draftSystemPrompt = StagedSystemPrompt(text)) }
      } else {
        vm.onApplySystemPrompt(sid,
          text)
      }
    }
    // The computed next fire time is the value returned.
    17 -> (receiver as AlarmScheduler).nextFireAt(p1 as Schedule)
    18 -> (receiver as NotificationActionReceiver).delete(p1 as String)
    19 -> (receiver as SessionTracker).dismissPermission(p1 as String)
    20 -> {
      val tag = p1 as String
      val canceller = receiver as NotificationCanceller
      // Notification id is derived from the tag's hash
      val notificationId = (tag.hashCode() and 0xfffff) + 3000000
      canceller.notifier.manager.cancel(null, notificationId)
    }
    // Unlike the other toggles, this setter takes a nullable value and passes null through.
    21 -> (receiver as SettingsStore).setFastMode(p1 as Boolean?)
    22 -> (receiver as SettingsStore).setAnalyticsEnabled(p1 as Boolean)
    23 -> (receiver as SettingsStore).setLocalRuntimeIdleStopEnabled(p1 as Boolean)
    24 -> (receiver as SettingsStore).setAutoArchiveStaleEnabled(p1 as Boolean)
    // The day count is passed straight through without a range check here.
    25 -> (receiver as SettingsStore).setAutoArchiveStaleDays(p1 as Int)
    26 -> (receiver as SettingsStore).setAutoArchiveMaxSessionsEnabled(p1 as Boolean)
    27 -> (receiver as SettingsStore).setAutoArchiveMaxSessions(p1 as Int)
    28 -> (receiver as SettingsStore).setGuestBrowserAgentControlEnabled(p1 as Boolean)
    else -> (receiver as ProviderAuthViewModel).selectMethod(p1 as Int)
  }
}
