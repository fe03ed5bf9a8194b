/*
 * Derives run signals from a session's newest message and sorts stream events into tracked and
 * untracked. summarizeRun reads only the last message: a missing or non-assistant one gives
 * default signals, and an abort counts as a finished turn.
 */
package app.diagnostics

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

val activeStatuses = setOf("running", "pending")

/**
 * Summarize the newest message of a session into run signals: its
 * role/error/completion and its newest active tool call.
 */
fun summarizeRun(messages: List<OpenCodeMessage>): RunSignals {
  val last = messages.lastOrNull() ?: return RunSignals()
  if (last.info.role != "assistant") return RunSignals()
  val lastError = last.info.error
  if (lastError != null && lastError.isAbort) {
    // 用户主动 Stop：等同于轮次已结束（不是失败）。
    return RunSignals(
      providerFailed = false,
      providerError = null,
      turnCompleted = true,
      runningTool = null
    )
  }
  // Picks the last tool part whose status is running or pending, labelled by its non-blank title
  // or else by its tool name.
  val runningTool =
    last.parts
      .findLast { part ->
        part.type == "tool" &&
          ((part.state?.get("status") as? JsonPrimitive)?.contentOrNull in activeStatuses)
      }?.let { part ->
        (part.state?.get("title") as? JsonPrimitive)?.contentOrNull?.takeIf { title -> !title.isBlank() }
          ?: part.tool
      }
  val providerError =
    lastError?.let { error -> error.message ?: error.name }
  // A turn counts as completed only when no tool is active and the message has a completion time,
  // e.g. a completion time with a pending tool still gives false.
  return RunSignals(
    providerFailed = lastError != null,
    providerError = providerError,
    turnCompleted = runningTool == null && last.info.time.completed != null,
    runningTool = runningTool
  )
}

/**
 * The when has no else branch, so every event type must be listed here or this does not compile.
 */
fun OpenCodeEvent.isTrackedEvent(): Boolean =
  when (this) {
    is OpenCodeEvent.MessageUpdated,
    is OpenCodeEvent.MessagePartUpdated,
    is OpenCodeEvent.MessagePartDelta,
    is OpenCodeEvent.PermissionAsked,
    is OpenCodeEvent.PermissionReplied,
    is OpenCodeEvent.QuestionAsked,
    is OpenCodeEvent.SessionIdle,
    is OpenCodeEvent.SessionError -> true
    is OpenCodeEvent.SessionCreated,
    is OpenCodeEvent.SessionUpdated,
    is OpenCodeEvent.SessionStatusChanged,
    OpenCodeEvent.ServerConnected,
    is OpenCodeEvent.Unknown -> false
  }
