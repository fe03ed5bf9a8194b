/*
 * Runs one of many small actions chosen by caseIndex, and casts the stored receiver to whatever
 * type the chosen case expects. Most cases do one of three things: rewrite a view-model state flow
 * through a compare-and-set retry loop, call a single method on the receiver, or launch a
 * coroutine job. Cases 12, 15, 16, 17 and 18 return a value instead of UnitValue.INSTANCE. Case 13
 * runs a three-phase focus invalidation pass over the FocusInvalidator's pending sets, and each
 * phase reads what the previous one collected. A receiver of the wrong type for its case fails at
 * the cast.
 */
package app.settings3

import andcode.support.StringUtils
import androidx.compose.ui.focus.b_2
import app.agent.status.AssistantRepository
import app.agent.status.SessionClient
import app.coroutines2.CoroutineLauncher
import app.coroutines2.DispatcherRegistry
import app.coroutines2.LaunchedJob
import app.runtime.AgentAccountManager
import app.runtime.ClaudeConfig
import app.runtime.ClaudeConfigCleared
import app.runtime.ClaudeUpdateJob
import app.runtime.ConfigStore
import app.runtime.RuntimeUtils
import app.runtime.SessionReleaser
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import dispatchers.DefaultDispatcher
import dispatchers.IoDispatcher
import focus.FocusEventNode
import focus.FocusEvents
import focus.FocusInvalidator
import focus.FocusPropertiesNode
import focus.FocusStatus
import focus.FocusTarget
import functions.Action0
import kotlin.jvm.internal.k_2
import modifier.ModifierNode
import node.DelegatingModifierNode
import node.ViewTraversal
import app.session4.ProviderStatusManager
import result.UnitValue
import services.ServiceLocator
import services.ServiceProvider
import vectors.NodeVector

/**
 * The constructor hands arity, flags, owner, receiver, name and desc to k_2 in an order different
 * from its own parameter list. caseIndex is kept as a field, and each call to invoke() reads it to
 * pick a branch.
 */
class DispatchLambda(arity: Int, receiver: Any?, owner: Class<*>, name: String, desc: String, flags: Int, val caseIndex: Int) : k_2(arity, flags, owner, receiver, name, desc), Action0 {
    /**
     * Any caseIndex outside 0 to 28 lands in the else branch, which casts the receiver to
     * ProviderStatusManager and refreshes its catalog.
     */
    override fun invoke(): Any? {
        // Stays null for the whole call, so cases 17 and 18 return null when the store has no
        // runtime metadata.
        var missing: Any? = null
        when (caseIndex) {
            0 -> {
                val stateFlow = (receiver as AgentSetupViewModel).stateFlow
                // The OAuth name and code are cleared only while no authentication is running. If
                // isAuthenticating is true, the state is left untouched and the case still returns
                // Unit.
                if (!(stateFlow.value as McpUiState).isAuthenticating) {
                    // Retry loop: read the current value, build a copy, and publish it only if
                    // compareAndSet still finds the same value. If another writer replaced the
                    // state in between, the loop runs again on the fresh value, so that writer's
                    // change is kept rather than overwritten.
                    while (true) {
                        val value = stateFlow.value
                        if (stateFlow.compareAndSet(value, (value as McpUiState).copy(oauthServerName = null, oauthCode = ""))) break
                    }
                }
                return UnitValue.INSTANCE
            }
            // Cases 1 and 2 behave the same: both reset the view model's state.
            1 -> {
                (receiver as AgentSetupViewModel).resetState()
                return UnitValue.INSTANCE
            }
            2 -> {
                (receiver as AgentSetupViewModel).resetState()
                return UnitValue.INSTANCE
            }
            3 -> {
                // Opens the add dialog with empty name, command and URL. Any text typed in an
                // earlier attempt is discarded.
                val stateFlow = (receiver as AgentSetupViewModel).stateFlow
                while (true) {
                    val value = stateFlow.value
                    if (stateFlow.compareAndSet(value, (value as McpUiState).copy(
                            showAddDialog = true,
                            addName = "", addCommand = "", addUrl = ""))) break
                }
                return UnitValue.INSTANCE
            }
            4 -> {
                val viewModel = receiver as AgentSetupViewModel
                // The repository comes from targetProvider applied to the view model's agent. When
                // it yields null, nothing is launched.
                val repository = viewModel.targetProvider.invoke(viewModel.agent) as AssistantRepository?
                if (repository != null) {
                    val value = viewModel.stateFlow.value as McpUiState
                    // Launches only when the name is not blank and at least one of command or URL
                    // is not blank, by StringUtils.isBlank. For example, name "x" with an empty
                    // command and a non-blank URL launches, while a blank name never does.
                    if (!StringUtils.isBlank(value.addName) && (!StringUtils.isBlank(value.addCommand) || !StringUtils.isBlank(value.addUrl))) {
                        // The state snapshot read above and the repository are both passed into
                        // AgentSetupAction. Later edits to the flow do not change what this job
                        // receives.
                        CoroutineLauncher.launch(androidx.lifecycle.P_2.k(viewModel), null, null, AgentSetupAction(viewModel, value, repository, null), 3)
                    }
                }
                return UnitValue.INSTANCE
            }
            5 -> {
                val stateFlow = (receiver as AgentSetupViewModel).stateFlow
                while (true) {
                    val value = stateFlow.value
                    // Only the dialog flag changes. The add fields keep their text until case 3
                    // clears them.
                    if (stateFlow.compareAndSet(value, (value as McpUiState).copy(showAddDialog = false))) break
                }
                return UnitValue.INSTANCE
            }
            6 -> {
                val uiState = (receiver as FocusHost).uiState
                while (true) {
                    val value = uiState.value
                    // Dropping the draft ends config editing without saving anything.
                    if (uiState.compareAndSet(value, (value as ServerInfoUiState).copy(configEditDraft = null))) break
                }
                return UnitValue.INSTANCE
            }
            7 -> {
                val host = receiver as FocusHost
                // Saving needs both an active session and a non-null draft. Both are read at
                // invoke time and passed into UpdateConfig.
                val value = host.service.connection.activeSession.value as SessionClient?
                if (value != null) {
                    val draft = (host.uiState.value as ServerInfoUiState).configEditDraft
                    if (draft != null) {
                        CoroutineLauncher.launch(androidx.lifecycle.P_2.k(host), null, null, UpdateConfig(host, draft, value, null), 3)
                    }
                }
                return UnitValue.INSTANCE
            }
            8 -> {
                val uiState = (receiver as FocusHost).uiState
                // Editing starts only when configEditable is true. The draft is then seeded with
                // the current configJson, using the same retry pattern written as a do-while loop.
                if ((uiState.value as ServerInfoUiState).configEditable) {
                    do {
                        val current = uiState.value
                        val state = current as ServerInfoUiState
                        val next = state.copy(configEditDraft = state.configJson)
                    } while (!uiState.compareAndSet(current, next))
                }
                return UnitValue.INSTANCE
            }
            9 -> {
                (receiver as FocusHost).reload()
                return UnitValue.INSTANCE
            }
            // Cases 10 and 11 both dismiss the host.
            10 -> {
                (receiver as FocusHost).dismiss()
                return UnitValue.INSTANCE
            }
            11 -> {
                (receiver as FocusHost).dismiss()
                return UnitValue.INSTANCE
            }
            // The receiver is only type-checked here. The provider comes from the static
            // ServiceLocator.factory, and cases 15 and 16 do the same.
            12 -> { receiver as ServiceLocator
                return ServiceLocator.factory.invoke() as ServiceProvider
            }
            13 -> {
                // Phase one collects focus targets reachable from each pending properties node
                // into targetNodes. Phase two sends focus events and records in changedTargets the
                // targets that phase one also collected. Phase three refreshes the state of each
                // collected target. The order is required, because phase two reads targetNodes and
                // phase three reads changedTargets.
                val manager = (receiver as FocusInvalidator)
                val propertiesNodes = manager.propertiesNodes
                val propertiesElements = propertiesNodes.elements
                val propertiesMetadata = propertiesNodes.metadata
                // Index of the last metadata group to scan. It is negative when the metadata has
                // fewer than two words, and then the loop is skipped. Example: three metadata
                // words give a last group of 1, so groups 0 and 1 are scanned.
                val propertiesLastGroup = propertiesMetadata.size - 2
                val targetNodes = manager.targetNodes
                if (propertiesLastGroup >= 0) {
                    var group = 0
                    while (true) {
                        var word = propertiesMetadata[group]
                        // skip groups of eight slots that hold no element
                        if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                            // Yields 8 for every group before the last and 7 for the last one.
                            // Example: group 0 with last group 1 gives inv(-1) = 0, so 8 slots.
                            // Group 1 gives inv(0) = -1, whose top bit becomes 1, so 7 slots.
                            val slotCount = 8 - ((group - propertiesLastGroup).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                // a control byte below 0x80 marks an occupied slot
                                if ((word and 0xffL) < 128L) {
                                    // The element index is group * 8 + slot; for example, group 2,
                                    // slot 3 reads element 19.
                                    val propertiesNode = (propertiesElements[(group shl 3) + slot] as FocusPropertiesNode) as ModifierNode
                                    var current: ModifierNode? = propertiesNode.node
                                    // Only attached nodes are walked. The !! throws if node is
                                    // null.
                                    if (current!!.isAttached) {
                                        var stack: NodeVector? = null
                                        // Walks the node and its delegates depth-first. When a
                                        // delegating node has exactly one delegate with the 0x400
                                        // bit, the walk moves straight onto it without touching
                                        // the stack.
                                        while (current != null) {
                                            if (current is FocusTarget) {
                                                targetNodes.add(current as FocusTarget)
                                            } else if ((current.kindSet and 0x400) != 0 && current is DelegatingModifierNode) {
                                                // a delegating node is searched through its delegates
                                                var delegate = (current as DelegatingModifierNode).firstDelegate
                                                var found = 0
                                                while (delegate != null) {
                                                    if ((delegate.kindSet and 0x400) != 0) {
                                                        found++
                                                        if (found == 1) {
                                                            current = delegate
                                                        } else {
                                                            // With two or more matching delegates, the first
                                                            // one, already held in current, is moved onto the
                                                            // stack along with every later one. Example:
                                                            // delegates A and B are pushed as A then B, so B is
                                                            // popped first.
                                                            if (stack == null) stack = NodeVector(arrayOfNulls<ModifierNode>(16))
                                                            if (current != null) {
                                                                stack.add(current)
                                                                current = null
                                                            }
                                                            stack.add(delegate)
                                                        }
                                                    }
                                                    delegate = delegate.child
                                                }
                                                // A single matching delegate becomes the next node
                                                // in the walk.
                                                if (found == 1) continue
                                            }
                                            // Takes the next pending node. A null result, from an
                                            // empty or never-created stack, ends this walk.
                                            current = ViewTraversal.popOrNull(stack)
                                        }
                                        val attachedNode = propertiesNode.node
                                        // The node is read again and checked before its children
                                        // are walked; a detached node throws here.
                                        if (!attachedNode.isAttached) throw IllegalStateException("visitChildren called on an unattached node".toString())
                                        // Second walk: this one covers the nodes below the
                                        // properties node, using branches as an explicit stack.
                                        val branches = NodeVector(arrayOfNulls<ModifierNode>(16))
                                        val firstChild = attachedNode.child
                                        // With no direct child, ViewTraversal.addChildren seeds
                                        // the stack from the node itself; otherwise the first
                                        // child is pushed.
                                        if (firstChild == null) ViewTraversal.addChildren(branches, attachedNode) else branches.add(firstChild)
                                        while (branches.isNotEmpty()) {
                                            var branch: ModifierNode? = branches.removeAt(branches.size - 1) as ModifierNode
                                            // When a branch's childKindSet lacks the 0x400 bit,
                                            // its chain is not walked. ViewTraversal.addChildren
                                            // is called on it instead, and the next branch is
                                            // taken.
                                            if ((branch!!.childKindSet and 0x400) == 0) { ViewTraversal.addChildren(branches, branch); continue }
                                            // Moves down the child chain to the first node with
                                            // the 0x400 bit and visits that node and its
                                            // delegates.
                                            while (branch != null) {
                                                if ((branch.kindSet and 0x400) != 0) {
                                                    var branchStack: NodeVector? = null
                                                    while (branch != null) {
                                                        if (branch is FocusTarget) targetNodes.add(branch as FocusTarget)
                                                        else if ((branch.kindSet and 0x400) != 0 && branch is DelegatingModifierNode) {
                                                            var delegate = (branch as DelegatingModifierNode).firstDelegate
                                                            var found = 0
                                                            while (delegate != null) {
                                                                if ((delegate.kindSet and 0x400) != 0) {
                                                                    found++
                                                                    if (found == 1) branch = delegate
                                                                    else { if (branchStack == null) branchStack = NodeVector(arrayOfNulls<ModifierNode>(16))
                                                                        if (branch != null) { branchStack.add(branch); branch = null }
                                                                        branchStack.add(delegate)
                                                                    }
                                                                }
                                                                delegate = delegate.child
                                                            }
                                                            if (found == 1) continue
                                                        }
                                                        branch = ViewTraversal.popOrNull(branchStack)
                                                    }
                                                    // After the first matching node in a chain has been
                                                    // handled, the rest of that chain is skipped for
                                                    // this branch.
                                                    break
                                                }
                                                branch = branch.child
                                            }
                                        }
                                    }
                                }
                                // Shifts the next slot's control byte into the low eight bits.
                                word = word shr 8
                            }
                            // A short group is always the last one, so scanning stops after it.
                            if (slotCount != 8) break
                        }
                        // Stops after the last group; metadata words beyond it are never read.
                        if (group == propertiesLastGroup) break
                        group++
                    }
                }
                // Emptied once processed. The check near the end expects the set to still be empty
                // after the callback runs.
                propertiesNodes.clear()
                val eventNodes = manager.eventNodes
                val eventElements = eventNodes.elements
                val eventMetadata = eventNodes.metadata
                val eventLastGroup = eventMetadata.size - 2
                val changedTargets = manager.changedTargets
                if (eventLastGroup >= 0) {
                    var group = 0
                    while (true) {
                        var word = eventMetadata[group]
                        if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                            val slotCount = 8 - ((group - eventLastGroup).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                if ((word and 0xffL) < 128L) {
                                    val eventNode = eventElements[(group shl 3) + slot] as FocusEventNode
                                    val eventModifierNode = (eventNode as ModifierNode)
                                    var current: ModifierNode? = eventModifierNode.node
                                    // A detached event node gets an Inactive event at once and is
                                    // not walked.
                                    val attached = current!!.isAttached
                                    val inactive = FocusStatus.Inactive
                                    if (!attached) { eventNode.onFocusEvent(inactive) }
                                    else {
                                        // Integer flags. multipleTargets becomes 1 once a second
                                        // target is found. noTargetChanged becomes 0 once any
                                        // found target was collected in phase one.
                                        var multipleTargets = 0
                                        var lastTarget: FocusTarget? = null
                                        var stack: NodeVector? = null
                                        var noTargetChanged = 1
                                        while (current != null) {
                                            if (current is FocusTarget) {
                                                val foundTarget = current as FocusTarget
                                                if (lastTarget != null) multipleTargets = 1
                                                // A target collected in phase one is recorded in
                                                // changedTargets, and this node's direct event is
                                                // suppressed. Phase three then refreshes events for
                                                // that target.
                                                if (targetNodes.contains(foundTarget)) { changedTargets.add(foundTarget); noTargetChanged = 0 }
                                                lastTarget = foundTarget
                                            } else if ((current.kindSet and 0x400) != 0 && current is DelegatingModifierNode) {
                                                var delegate = (current as DelegatingModifierNode).firstDelegate
                                                var found = 0
                                                while (delegate != null) {
                                                    if ((delegate.kindSet and 0x400) != 0) {
                                                        found++
                                                        if (found == 1) current = delegate
                                                        else { if (stack == null) stack = NodeVector(arrayOfNulls<ModifierNode>(16))
                                                            if (current != null) { stack.add(current); current = null }
                                                            stack.add(delegate)
                                                        }
                                                    }
                                                    delegate = delegate.child
                                                }
                                                if (found == 1) continue
                                            }
                                            // Same pop-or-finish step as in phase one.
                                            current = ViewTraversal.popOrNull(stack)
                                        }
                                        val attachedNode = eventModifierNode.node
                                        if (!attachedNode.isAttached) throw IllegalStateException("visitChildren called on an unattached node".toString())
                                        val branches = NodeVector(arrayOfNulls<ModifierNode>(16))
                                        val firstChild = attachedNode.child
                                        if (firstChild == null) ViewTraversal.addChildren(branches, attachedNode) else branches.add(firstChild)
                                        while (branches.isNotEmpty()) {
                                            var branch: ModifierNode? = branches.removeAt(branches.size - 1) as ModifierNode
                                            // Same skip as in phase one: a chain whose
                                            // childKindSet lacks the bit has its children added
                                            // instead of being walked.
                                            if ((branch!!.childKindSet and 0x400) == 0) { ViewTraversal.addChildren(branches, branch); continue }
                                            while (branch != null) {
                                                if ((branch.kindSet and 0x400) != 0) {
                                                    var branchStack: NodeVector? = null
                                                    while (branch != null) {
                                                        if (branch is FocusTarget) {
                                                            val foundTarget = branch as FocusTarget
                                                            if (lastTarget != null) multipleTargets = 1
                                                            if (targetNodes.contains(foundTarget)) { changedTargets.add(foundTarget); noTargetChanged = 0 }
                                                            lastTarget = foundTarget
                                                        } else if ((branch.kindSet and 0x400) != 0 && branch is DelegatingModifierNode) {
                                                            var delegate = (branch as DelegatingModifierNode).firstDelegate
                                                            var found = 0
                                                            while (delegate != null) {
                                                                if ((delegate.kindSet and 0x400) != 0) {
                                                                    found++
                                                                    if (found == 1) branch = delegate
                                                                    else { if (branchStack == null) branchStack = NodeVector(arrayOfNulls<ModifierNode>(16))
                                                                        if (branch != null) { branchStack.add(branch); branch = null }
                                                                        branchStack.add(delegate)
                                                                    }
                                                                }
                                                                delegate = delegate.child
                                                            }
                                                            if (found == 1) continue
                                                        }
                                                        branch = ViewTraversal.popOrNull(branchStack)
                                                    }
                                                    break
                                                }
                                                branch = branch.child
                                            }
                                        }
                                        // Sent only when no found target was collected in phase
                                        // one. Two or more targets use
                                        // FocusEvents.computeFocusState, exactly one uses that
                                        // target's state, and none sends Inactive.
                                        if (noTargetChanged != 0) eventNode.onFocusEvent(if (multipleTargets != 0) FocusEvents.computeFocusState(eventNode) else if (lastTarget != null) lastTarget.currentFocusState() else inactive)
                                    }
                                }
                                word = word shr 8
                            }
                            if (slotCount != 8) break
                        }
                        if (group == eventLastGroup) break
                        group++
                    }
                }
                // Event nodes are cleared after their events are sent, before any target is
                // refreshed.
                eventNodes.clear()
                val targetElements = targetNodes.elements
                val targetMetadata = targetNodes.metadata
                val targetLastGroup = targetMetadata.size - 2
                if (targetLastGroup >= 0) {
                    var group = 0
                    while (true) {
                        var word = targetMetadata[group]
                        if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                            val slotCount = 8 - ((group - targetLastGroup).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                // Same occupancy test as the earlier phases, applied to
                                // targetNodes.
                                if ((word and 0xffL) < 128L) {
                                    val target = targetElements[(group shl 3) + slot] as FocusTarget
                                    // Detached targets are skipped; they are neither refreshed nor
                                    // sent events.
                                    if (target.isAttached) {
                                        val previousState = target.currentFocusState()
                                        target.refreshFocusState()
                                        // Events are refreshed when refreshFocusState changed the
                                        // target's state, or when phase two recorded the target as
                                        // changed.
                                        if (previousState != target.currentFocusState() || changedTargets.contains(target)) FocusEvents.refreshFocusEvents(target)
                                    }
                                }
                                word = word shr 8
                            }
                            if (slotCount != 8) break
                        }
                        if (group == targetLastGroup) break
                        group++
                    }
                }
                // Both target sets are emptied before the callback, so they start empty for the
                // next pass.
                targetNodes.clear()
                changedTargets.clear()
                manager.onInvalidated.invoke()
                // These checks run after onInvalidated. Any node the callback added to a pending
                // set reaches AppScreens.throwIllegalState.
                if (!propertiesNodes.isEmpty()) { AppScreens.throwIllegalState("Unprocessed FocusProperties nodes"); throw KotlinNullPointerException() }
                if (!eventNodes.isEmpty()) { AppScreens.throwIllegalState("Unprocessed FocusEvent nodes"); throw KotlinNullPointerException() }
                if (!targetNodes.isEmpty()) { AppScreens.throwIllegalState("Unprocessed FocusTarget nodes"); throw KotlinNullPointerException() }
                return UnitValue.INSTANCE
            }
            14 -> {
                val owner = receiver as b_2
                // owner.c is invoked only when owner.f reports FocusStatus.Inactive; in every
                // other state nothing is called.
                if (owner.f.currentFocusState() == FocusStatus.Inactive) owner.c.invoke()
                return UnitValue.INSTANCE
            }
            15 -> { receiver as ServiceLocator
                return ServiceLocator.factory.invoke() as ServiceProvider
            }
            16 -> { receiver as ServiceLocator
                return ServiceLocator.factory.invoke() as ServiceProvider
            }
            17 -> {
                val metadata: LocalRuntimeMetadata? = (receiver as ConfigStore).runtimeMetadata()
                // Returns the port from the runtime metadata, or null when the store has none.
                return if (metadata != null) metadata.port else missing
            }
            18 -> {
                val store = receiver as ConfigStore
                // The endpoint is resolved from the store's context only when runtime metadata
                // exists; otherwise the result is null.
                return if (store.runtimeMetadata() != null) RuntimeUtils.instance.resolveEndpoint(store.context) else missing
            }
            19 -> {
                val chat = (receiver as WorkspaceViewModel).environment
                if (chat != null) {
                    val job: LaunchedJob? = chat.syncJob
                    // A new sync starts only when there is no previous job or it is no longer
                    // active. This keeps two sync jobs from running at once.
                    if (job == null || !job.isActive()) {
                        val defaultDispatcher: DefaultDispatcher = DispatcherRegistry.default
                        val io = IoDispatcher.instance
                        // Runs ClaudeUpdateJob on the IO dispatcher in the environment's scope.
                        // The job is stored in syncJob so the check above can see it next time.
                        chat.syncJob = CoroutineLauncher.launch(chat.scope, io, null, ClaudeUpdateJob(chat, null), 2)
                    }
                }
                return UnitValue.INSTANCE
            }
            20 -> {
                (receiver as WorkspaceViewModel).refresh()
                return UnitValue.INSTANCE
            }
            21 -> {
                val chat = (receiver as WorkspaceViewModel).environment
                if (chat != null) {
                    // The config is reset first, and then its state receives ClaudeConfigCleared
                    // with a null first argument. Without an environment, nothing happens.
                    val config: ClaudeConfig = chat.host.runtime.claudeConfig
                    config.reset()
                    val cleared = ClaudeConfigCleared.INSTANCE
                    val configState = config.state
                    configState.updateState(null, cleared)
                }
                return UnitValue.INSTANCE
            }
            22 -> {
                (receiver as WorkspaceViewModel).refresh()
                return UnitValue.INSTANCE
            }
            23 -> {
                (receiver as ProviderAuthViewModel).submit()
                return UnitValue.INSTANCE
            }
            24 -> {
                (receiver as ProviderAuthViewModel).cancel()
                return UnitValue.INSTANCE
            }
            25 -> {
                val manager = receiver as AgentAccountManager
                // Launches SessionReleaser in the manager's own scope. This case returns Unit
                // without waiting for the job.
                CoroutineLauncher.launch(manager.scope, null, null, SessionReleaser(manager, null), 3)
                return UnitValue.INSTANCE
            }
            26 -> {
                (receiver as ProviderAuthViewModel2).start()
                return UnitValue.INSTANCE
            }
            27 -> {
                (receiver as ProviderAuthViewModel2).confirm()
                return UnitValue.INSTANCE
            }
            28 -> {
                (receiver as ProviderAuthViewModel2).dismiss()
                return UnitValue.INSTANCE
            }
            else -> {
                (receiver as ProviderStatusManager).refreshCatalog()
                // Every case that does not return a value ends with UnitValue.INSTANCE.
                return UnitValue.INSTANCE
            }
        }
    }
}
