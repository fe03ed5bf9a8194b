/*
 * Implements one two-argument callback whose behaviour depends on kind. The three stored
 * references are cast differently in each branch of invoke. Each secondary constructor puts its
 * arguments into firstRef, secondRef and thirdRef in the order its branch casts them. Any change
 * to that order must be made in the constructor and in invoke together. Every branch returns Unit,
 * and references that do not fit the kind fail with a ClassCastException only when the callback is
 * called.
 */
package app.chat

import androidx.compose.runtime.MutableState
import app.agent.status.Updating
import app.runtime.ConfigStore
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

// Two-argument callback shared by the model picker, the prompt sheet and the runtime updater; kind selects the behaviour.
class ModelSelectAction(
    private val firstRef: Any,
    private val secondRef: Any,
    private val thirdRef: Any,
    private val kind: Int,
) : Function2<Any?, Any?, Any> {

    /**
     * Stores selectedModelId first and selectedProviderId third, which differs from the parameter
     * order but matches the KIND_PAGE casts.
     */
    constructor(
        selectedProviderId: MutableState<String>,
        selectedModelId: MutableState<String>,
        searchExpanded: MutableState<Boolean>,
    ) : this(selectedModelId, searchExpanded, selectedProviderId, KIND_PAGE)

    /**
     * Stores showPromptSheet second and promptState third, matching the KIND_SEND casts.
     */
    constructor(
        onSend: (String, String, String?) -> Unit,
        promptState: MutableState<PromptValue?>,
        showPromptSheet: MutableState<Boolean>,
    ) : this(onSend, showPromptSheet, promptState, KIND_SEND)

    override fun invoke(p1: Any?, p2: Any?): Any = when (kind) {
        KIND_PROVIDER -> {
            val pid = p1 as String
            val mid = p2 as String
            @Suppress("UNCHECKED_CAST") val onSelect = firstRef as (String, String) -> Unit
            @Suppress("UNCHECKED_CAST") val onDismiss = secondRef as () -> Unit
            @Suppress("UNCHECKED_CAST") val searchExpanded = thirdRef as MutableState<Boolean>
            // The selection is delivered before search collapses and before the dismiss callback
            // runs.
            onSelect(pid, mid)
            searchExpanded.value = false
            onDismiss()
            Unit
        }
        KIND_PAGE -> {
            val pid = p1 as String
            val mid = p2 as String
            @Suppress("UNCHECKED_CAST") val selectedModelId = firstRef as MutableState<String>
            @Suppress("UNCHECKED_CAST") val searchExpanded = secondRef as MutableState<Boolean>
            @Suppress("UNCHECKED_CAST") val selectedProviderId = thirdRef as MutableState<String>
            // Provider, model and search state are all written in one call, so a single pick
            // updates them together.
            selectedProviderId.value = pid
            selectedModelId.value = mid
            searchExpanded.value = false
            Unit
        }
        KIND_SEND -> {
            val name = p1 as String
            val prompt = p2 as String
            @Suppress("UNCHECKED_CAST") val onSend = firstRef as (String, String, String?) -> Unit
            @Suppress("UNCHECKED_CAST") val showPromptSheet = secondRef as MutableState<Boolean>
            @Suppress("UNCHECKED_CAST") val promptState = thirdRef as MutableState<PromptValue?>
            // The prompt id is read when the callback runs, not when it was built, so a null
            // promptState sends null as the third argument.
            onSend(name, prompt, promptState.value?.id)
            showPromptSheet.value = false
            Unit
        }
        else -> {
            // Any kind other than 0, 1 or 2 takes this branch. The cast to Float? lets progress be
            // null.
            val progress = p1 as Float?
            val phase = p2 as String
            val configStore = firstRef as ConfigStore
            // Each call replaces the whole status with a new Updating built from the metadata
            // version, the string in thirdRef, progress and phase.
            configStore.status.value =
                Updating((secondRef as LocalRuntimeMetadata).version, thirdRef as String, progress, phase)
            Unit
        }
    }
    companion object {
        private const val KIND_PROVIDER: Int = 0
        private const val KIND_PAGE: Int = 1
        private const val KIND_SEND: Int = 2
    }
}
