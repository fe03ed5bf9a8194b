package app.dispatch

import androidx.lifecycle.viewModelScope
import app.chat.ChatViewModel
import app.install.Language
import app.runtime.NetworkDiscovery
import app.settings.ProviderAuthViewModel
import com.dalvaro.andcode.runtime.PermissionResponse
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
) : kotlin.jvm.internal.k_2(arity, flags, owner, receiver, name, signature), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Kind 4 binds the respondToPermission name and signature; every other kind binds
     * selectQuestionAnswer.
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
            0 -> {
                T1.a_2.A(p1)
                val decorationSize = (p2 as j0.f_2).a
                val drawDragDecoration = p3 as Function1<Any?, Unit>
                val view = receiver as D0.D_2
                val resources = view.context.resources
                val density = X0.c_2(resources.displayMetrics.density, resources.configuration.fontScale)
                return D0.U_2.a.a(view, null, g0.a_2(density, decorationSize, drawDragDecoration))
            }
            1 -> {
                // Hands an undelivered element to the channel's callback.
                val onUndeliveredElement = (receiver as Q3.f_2<Any?>).i!!
                T3.a_2.a(onUndeliveredElement, p2, p3 as CoroutineContext)
                return Unit
            }
            2 -> {
                val onUndeliveredElement = (receiver as Q3.f_2<Any?>).i!!
                val element = Q3.m_2.a((p2 as Q3.m_2).a)!!
                T3.a_2.a(onUndeliveredElement, element, p3 as CoroutineContext)
                return Unit
            }
            3 -> {
                val promptId = p1 as String
                val questionIndex = p2 as Int
                val answer = p3 as String
                val currentVm = receiver as ChatViewModel
                do {
                    val current = currentVm.uiState.value
                    val updated = current.pendingQuestions.map { pending ->
                        if (pending.request.id != promptId) return@map pending
                        // An out-of-range question index leaves the entry unchanged.
                        val prompt = pending.request.questions.getOrNull(questionIndex) ?: return@map pending
                        val existingAnswers = pending.selectedAnswers.toMutableList()
                        val selected = pending.selectedAnswers.getOrElse(questionIndex) { emptyList() }
                        val newAnswer = if (prompt.options.isEmpty()) {
                            // A question without options keeps only free text, and an empty answer
                            // clears it.
                            if (answer.isNotEmpty()) listOf(answer) else emptyList()
                        } else {
                            val optionLabels = prompt.options.map { it.label }.toSet()
                            val validSelected = selected.filter { it in optionLabels }
                            val customAnswer = selected.lastOrNull { it !in optionLabels }
                            if (answer in optionLabels) {
                                if (prompt.multiple) {
                                    // In multiple mode an option label toggles, and one non-empty
                                    // custom text stays last. With options {A, B} and selected [A,
                                    // "x"], answering B gives [A, B, "x"], and answering A gives
                                    // ["x"].
                                    val withoutToggle = if (answer in validSelected) validSelected.filter { it != answer } else validSelected + answer
                                    withoutToggle + listOfNotNull(customAnswer?.takeIf { it.isNotEmpty() })
                                } else {
                                    listOf(answer)
                                }
                            } else {
                                // A non-option answer replaces any earlier custom text but keeps
                                // valid option picks in multiple mode. An empty answer clears the
                                // custom text.
                                val trimmed = answer.takeIf { it.isNotEmpty() }
                                if (prompt.multiple) validSelected + listOfNotNull(trimmed) else listOfNotNull(trimmed)
                            }
                        }
                        // selectedAnswers must already hold a slot at questionIndex, because set
                        // replaces an entry and never grows the list.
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
                // A missing connection or an unknown request id makes this a silent no-op.
                val connection = sv.connection ?: return Unit
                val request = sv.uiState.value.permissions.firstOrNull { it.id == requestId } ?: return Unit
                // The reply runs asynchronously, so invoke returns before it is sent.
                sv.viewModelScope.launch {
                    sv.replyPermission(connection, request, reply, message, requestId)
                }
                return Unit
            }
            5 -> {
                val language = p1 as Language
                val archivePath = p2 as String
                val viewModel = receiver as ProviderAuthViewModel
                // Runs the suspending work with the caller's continuation.
                val block: suspend () -> Any? = {
                    withContext(Dispatchers.IO) {
                        viewModel.ensureRuntimePackageInstalled(language, archivePath)
                    }
                }
                // Returns COROUTINE_SUSPENDED if the block suspends, otherwise its result
                // directly, so the caller's continuation in p3 is resumed only in the suspended
                // case.
                return block.startCoroutineUninterceptedOrReturn(p3 as Continuation<Any?>)
            }
            else -> {
                val intValue = p1 as Int
                val text = p2 as String
                val discovery = receiver as NetworkDiscovery
                val block: suspend () -> Any? = { discovery.restartService(text, intValue) }
                return block.startCoroutineUninterceptedOrReturn(p3 as Continuation<Any?>)
            }
        }
    }
}
