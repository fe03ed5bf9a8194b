/*
 * Adapts a three-argument call into one of three actions, chosen by the kind value fixed at
 * construction. Kind 3 records an answer to a pending question in the chat view model's state.
 * Kind 4 hands a permission reply to a coroutine in the view model's scope. Any other kind runs a
 * pairing call on a network discovery receiver as a suspend function. The receiver's type must
 * match the kind, or the casts in invoke throw.
 */
package app.dispatch

import androidx.lifecycle.viewModelScope
import app.chat.ChatViewModel
import app.chat.applyPermissionResponse
import app.install.Language
import app.runtime.NetworkDiscovery
import app.agent.status.PermissionMode as PermissionResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Function reference with three arguments whose target is chosen by [kind].
 */
@Suppress("UNCHECKED_CAST")
class CallbackAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Kind 4 gets the permission method's name and signature; every other kind is labelled with
     * the question-answer method.
     */
    constructor(kind: Int, receiver: Any?) : this(
        3,
        receiver,
        ChatViewModel::class.java,
        if (kind == 4) "respondToPermission" else "selectQuestionAnswer",
        if (kind == 4) "respondToPermission(Ljava/lang/String;Lcom/example/andcode/runtime/PermissionResponse;Z)V"
        else "selectQuestionAnswer(Ljava/lang/String;ILjava/lang/String;)V",
        0,
        kind
    )

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            3 -> {
                val promptId = p1 as String
                val questionIndex = p2 as Int
                val answer = p3 as String
                val currentVm = receiver as ChatViewModel
                // Rebuilds the question list from a fresh snapshot on each pass, and retries when
                // another writer changed the state between the read and the compare-and-set.
                do {
                    val current = currentVm.uiState.value
                    val updated = current.pendingQuestions.map { pending ->
                        if (pending.request.id != promptId) return@map pending
                        // An index past the prompt's questions leaves that entry unchanged.
                        val prompt = pending.request.questions.getOrNull(questionIndex) ?: return@map pending
                        val existingAnswers = pending.selectedAnswers.toMutableList()
                        val selected = pending.selectedAnswers.getOrElse(questionIndex) { emptyList() }
                        // Free-text prompts keep just the typed answer, and an empty answer clears
                        // it.
                        val newAnswer = if (prompt.options.isEmpty()) {
                            if (answer.isNotEmpty()) listOf(answer) else emptyList()
                        } else {
                            val optionLabels = prompt.options.map { it.label }.toSet()
                            val validSelected = selected.filter { it in optionLabels }
                            // Earlier text that is not an option label is kept as the custom
                            // answer; if there are several, the last one is kept.
                            val customAnswer = selected.lastOrNull { it !in optionLabels }
                            if (answer in optionLabels) {
                                if (prompt.multiple) {
                                    // Picking an option on a multi-select prompt toggles it and
                                    // keeps the custom text last. With options A and B, selected
                                    // [A, "x"] and answer B, the result is [A, B, "x"]; picking A
                                    // then gives [B, "x"].
                                    val withoutToggle = if (answer in validSelected) validSelected.filter { it != answer } else validSelected + answer
                                    withoutToggle + listOfNotNull(customAnswer?.takeIf { it.isNotEmpty() })
                                } else {
                                    listOf(answer)
                                }
                            } else {
                                // Text outside the options replaces any earlier custom text; on a
                                // multi-select prompt it is appended after the chosen options.
                                val trimmed = answer.takeIf { it.isNotEmpty() }
                                if (prompt.multiple) validSelected + listOfNotNull(trimmed) else listOfNotNull(trimmed)
                            }
                        }
                        existingAnswers[questionIndex] = newAnswer
                        pending.copy(selectedAnswers = existingAnswers)
                    }
                } while (!currentVm.uiState.compareAndSet(current, current.copy(pendingQuestions = updated)))
                return Unit
            }
            4 -> {
                val requestId = p1 as String
                val reply = p2 as PermissionResponse
                val message = p3 as Boolean
                val sv = receiver as ChatViewModel
                // Without a connection or a matching permission request, the reply is dropped and
                // nothing is launched.
                val connection = sv.connection ?: return Unit
                val request = sv.uiState.value.permissions.firstOrNull { it.id == requestId } ?: return Unit
                sv.viewModelScope.launch {
                    applyPermissionResponse(this, connection, request, reply, message, sv, requestId)
                }
                return Unit
            }
            else -> {
                val intValue = p1 as Int
                val text = p2 as String
                val discovery = receiver as NetworkDiscovery
                val block: suspend () -> Any? = { discovery.pair(intValue, text) }
                // Runs the pairing call on the caller's continuation, passed as the third
                // argument. It returns the result directly, or the suspension marker if the call
                // suspends.
                return block.startCoroutineUninterceptedOrReturn(p3 as Continuation<Any?>)
            }
        }
    }
}
