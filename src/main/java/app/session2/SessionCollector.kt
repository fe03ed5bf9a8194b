/*
 * Serves as the flow collector for many unrelated flows. The kind chosen at construction picks one
 * branch of emit, and target and extra carry the state that branch reads and writes. The branches
 * maintain interaction sets and flag bits, detect connection rising edges to autostart the
 * runtime, write profile config once the runtime is ready, drive offsets, ripples and press state,
 * forward session events, capture failures or matches, track the active chat key and publish
 * pull-request references. The casts of target, extra and value must match the kind, or emit
 * throws ClassCastException.
 */
package app.session2

import app.agent.status.AutostartStatus
import app.agent.status.ConnectionState
import app.agent.status.ReadyStatus
import app.agent.status.ServerConnection
import app.chat.ChatController
import app.chat.ChatMessage
import app.chat.TextPart
import app.chat.ToolPart
import app.diagnostics.EventFilters
import app.opencode.StartReason
import app.runtime.RuntimeHost
import app.session4.PullRequestTracker
import app.chat.SessionViewModel
import app.settings3.RuntimeConfigFiles
import app.settings3.RuntimeLauncher
import app.state.ConnectionLatch
import app.settings3.x1_2
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PullRequestRef
import com.dalvaro.andcode.core.api.sessionIdOrNull
import com.dalvaro.andcode.core.api.singlePullRequestIn
import com.dalvaro.andcode.core.api.singlePullRequestInTool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// One collector type shared by several flows; `kind` selects what is done with each value.
class SessionCollector(
    val target: Any?,
    val kind: Int,
    val extra: Any?
) : FlowCollector<Any?> {

    /**
     * Emits START only for the first positive count, because the BooleanRef latch stays set. For
     * the counts 0, 1, 2, 0, 1 there is exactly one START, and a later drop to zero emits nothing.
     */
    suspend fun onSubscriptionCount(count: Int) {
        if (count > 0) {
            val started = target as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                @Suppress("UNCHECKED_CAST")
                (extra as FlowCollector<SharingCommand>).emit(SharingCommand.START)
            }
        }
    }

    /**
     * The error is cleared before any other step. A session id is reported to onSessionStarted
     * before the event reaches the events flow and handleEvent, so both see the session already
     * started.
     */
    suspend fun onSessionEvent(event: OpenCodeEvent) {
        val viewModel = target as SessionViewModel
        viewModel.uiState.update { it.copy(error = null) }
        if (EventFilters.startsSession(event)) {
            val sessionId = sessionIdOrNull(event)
            if (sessionId != null) {
                viewModel.onSessionStarted(sessionId)
            }
        }
        viewModel.events.emit(event)
        viewModel.handleEvent(extra as ServerConnection, event)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // g_2, d_2 and l_2 values are passed whole to interactions.a. h_2, e_2, m_2 and
                // k_2 pass only their a property to interactions.c. Any other type leaves the
                // collection unchanged.
                val interaction = value as x.i_2
                val interactions = target as p.B_2
                if (interaction is x.g_2 || interaction is x.d_2 || interaction is x.l_2) {
                    interactions.a(interaction)
                } else if (interaction is x.h_2) {
                    interactions.c(interaction.a)
                } else if (interaction is x.e_2) {
                    interactions.c(interaction.a)
                } else if (interaction is x.m_2) {
                    interactions.c(interaction.a)
                } else if (interaction is x.k_2) {
                    interactions.c(interaction.a)
                }
                // The bits are rebuilt over the first b entries of a on every emission, so they
                // reflect the whole collection. With one d_2 and one l_2 present, flagBits is 1 or
                // 4, which is 5.
                val content = interactions.a
                val size = interactions.b
                var index = 0
                // One bit per kind of interaction that is still active.
                var flagBits = 0
                val owner = extra as InteractionFlagTarget
                while (index < size) {
                    val active = content[index] as x.i_2
                    if (active is x.g_2) {
                        flagBits = flagBits or 2
                    } else if (active is x.d_2) {
                        flagBits = flagBits or 1
                    } else if (active is x.l_2) {
                        flagBits = flagBits or 4
                    }
                    index++
                }
                // The combined bits are sent on every emission, even when they have not changed.
                owner.flags.i(flagBits)
            }
            1 -> {
                val connected = value as Boolean
                val latch = target as ConnectionLatch
                // Only a false-to-true change counts. The sequence false, true, true triggers
                // once, and lastValue is updated on every value.
                val rising = connected && !latch.lastValue
                latch.lastValue = connected
                if (rising) {
                    val app = extra as AndCodeApplication
                    // prepare runs on every rising edge, even when the start below is skipped.
                    RuntimeLauncher.prepare(app)
                    val status = app.runtimeController().currentStatus()
                    val autostartEnabled = app.runtimeSettings.autostartEnabled.value
                    val stoppedByUser = app.settingsStore().prefs.getBoolean("local_runtime_stopped_by_user", false)
                    // A user stop, read with a default of false, blocks autostart. Otherwise the
                    // runtime starts if the current status is AutostartStatus or the autostart
                    // setting is on.
                    if (!stoppedByUser && (status is AutostartStatus || autostartEnabled)) {
                        RuntimeLauncher.start(app, StartReason.AppLaunch)
                    }
                }
            }
            2 -> {
                // Statuses other than ReadyStatus are ignored. Nothing is written when there is no
                // instance or it has no directory, and a missing profile passes a null config.
                if (value is ReadyStatus) {
                    val instance = (target as RuntimeHost).currentInstance()
                    if (instance != null) {
                        val directory = instance.directory
                        if (directory != null) {
                            val profiles = (extra as AndCodeApplication).profileStore()
                            val profile = profiles.findProfile(profiles.selectedProfileId.value)
                            RuntimeConfigFiles.writeProfile(directory, profile?.config)
                        }
                    }
                }
            }
            3 -> {
                val targetOffset = (value as j0.c_2).a
                val animatable = target as s.c_2
                // When both the current and target offsets pass x1_2.C and their j0.c_2.f values
                // differ, J.Q_2 is launched in the scope from extra. Otherwise the target is
                // passed straight to animatable.e.
                if (x1_2.C((animatable.d() as j0.c_2).a) && x1_2.C(targetOffset) &&
                    j0.c_2.f((animatable.d() as j0.c_2).a) != j0.c_2.f(targetOffset)
                ) {
                    (extra as CoroutineScope).launch(block = J.Q_2(animatable, targetOffset, null))
                } else {
                    animatable.e(j0.c_2(targetOffset))
                }
            }
            4 -> {
                val interaction = value as x.i_2
                val instance = target as N.u_2
                if (interaction is x.l_2) {
                    val rippleInstance = instance as N.a_2
                    // The container is created once from n and cached in o, so later l_2 values
                    // reuse it.
                    var container = rippleInstance.o
                    if (container == null) {
                        container = N.B_2.a(rippleInstance.n)
                        rippleInstance.o = container
                    }
                    val hostView = container.a(rippleInstance)
                    val radius = rippleInstance.r
                    val size = rippleInstance.s
                    val color = (rippleInstance.l.value as k0.t_2).a
                    val alpha = (rippleInstance.m.value as N.h_2).d
                    val onInvalidate = rippleInstance.t
                    hostView.b(interaction, rippleInstance.j, radius, size, color, alpha, onInvalidate)
                    // The host view is kept in p so that a later m_2 or k_2 can reach it.
                    rippleInstance.p.value = hostView
                } else if (interaction is x.m_2) {
                    // If no host view has been stored yet, nothing happens.
                    val hostView = (instance as N.a_2).p.value as N.t_2?
                    hostView?.d()
                } else if (interaction is x.k_2) {
                    val hostView = (instance as N.a_2).p.value as N.t_2?
                    hostView?.d()
                } else {
                    // Interactions of any other type go to the i field with the scope from extra.
                    instance.i.h(interaction, extra as CoroutineScope)
                }
            }
            5 -> {
                val interaction = value as x.i_2
                val node = target as N.x_2
                if (interaction is x.n_2) {
                    // For n_2 values, the C flag picks between Q0 on the node and the node's D
                    // field.
                    if (node.C) {
                        node.Q0(interaction)
                    } else {
                        node.D.a(interaction)
                    }
                } else {
                    var stateLayer = node.z
                    // The layer is built lazily from v and y. C0.f_2.n is called on the node only
                    // once, when the layer is created.
                    if (stateLayer == null) {
                        stateLayer = N.E_2(node.v, node.y)
                        C0.f_2.n(node)
                        node.z = stateLayer
                    }
                    stateLayer.h(interaction, extra as CoroutineScope)
                }
            }
            6 -> {
                val interaction = value as x.i_2
                val pressCount = target as Ref.IntRef
                // l_2 adds one, and m_2 or k_2 subtract one. For l_2, l_2, m_2 the count ends at
                // 1, so w stays true and C0.f_2.o runs only on the first value.
                if (interaction is x.l_2) {
                    pressCount.element++
                } else if (interaction is x.m_2) {
                    pressCount.element--
                } else if (interaction is x.k_2) {
                    pressCount.element--
                }
                val pressed = pressCount.element > 0
                val node = extra as O.f6
                if (node.w != pressed) {
                    node.w = pressed
                    C0.f_2.o(node)
                }
            }
            7 -> onSessionEvent(value as OpenCodeEvent)
            8 -> {
                // A downstream failure is recorded in extra before it is rethrown, so the caller
                // can inspect it after collection ends.
                try {
                    (target as FlowCollector<Any?>).emit(value)
                } catch (e: Throwable) {
                    (extra as Ref.ObjectRef<Throwable?>).element = e
                    throw e
                }
            }
            9 -> {
                // On the first value that matches, it is stored and S3.a_2 is thrown with this
                // collector, which leaves the collect call.
                if ((target as suspend (Any?) -> Boolean).invoke(value)) {
                    (extra as Ref.ObjectRef<Any?>).element = value
                    throw S3.a_2(this)
                }
            }
            10 -> onSubscriptionCount((value as Number).toInt())
            11 -> {
                // A null key is ignored completely.
                val (key, active) = value as Pair<String?, Boolean>
                if (key != null) {
                    val current = target as Ref.ObjectRef<String?>
                    val previous = current.element
                    val controller = extra as ChatController
                    if (previous != null) {
                        // Only an explicit deactivation of the same key reports false. Switching
                        // to another key clears the previous one without reporting false for it.
                        if (previous == key && !active) {
                            controller.onActiveChanged(previous, false)
                            current.element = null
                        } else if (previous != key) {
                            current.element = null
                        }
                    }
                    // For previous "a" and value ("b", true), current is cleared and then set to
                    // "b", and true is reported for "b". Repeating ("b", true) does nothing.
                    if (active && current.element != key) {
                        current.element = key
                        controller.onActiveChanged(key, true)
                    }
                }
            }
            12 -> {
                val (sessionId, messages) = value as Pair<String?, List<ChatMessage>>
                // A LinkedHashSet drops duplicate references but keeps the order in which they
                // were first found across messages and parts.
                val refs = LinkedHashSet<PullRequestRef>()
                for (message in messages) {
                    for (part in message.parts) {
                        val ref = if (part is TextPart) {
                            singlePullRequestIn(part.text)
                        } else if (part is ToolPart) {
                            singlePullRequestInTool(part.tool, part.output)
                        } else {
                            null
                        }
                        if (ref != null) {
                            refs.add(ref)
                        }
                    }
                }
                val recent = r3.m_2.A0(r3.m_2.H0(5, r3.m_2.K0(refs))) as List<PullRequestRef>
                val tracker = extra as PullRequestTracker
                // The references are remembered only when there is a session id, but the visible
                // list is published even without one.
                if (sessionId != null) {
                    tracker.remember(sessionId, recent)
                }
                val visible = ArrayList<PullRequestRef>()
                val controller = target as ChatController
                for (ref in recent) {
                    // References whose key is in dismissedPullRequests are left out of the
                    // published list but stay in what the tracker remembers.
                    if (!controller.dismissedPullRequests.contains(ref.key)) {
                        visible.add(ref)
                    }
                }
                controller.pullRequests.value = visible
                tracker.show(visible)
                // The collector suspends for 300 ms after publishing, so the next value is not
                // handled until then.
                delay(300L)
            }
            13 -> {
                val state = value as ConnectionState
                // Each state is tagged with the connection's key before it is forwarded
                // downstream.
                val key = (extra as ServerConnection).key()
                (target as FlowCollector<Any?>).emit(Pair(key, state))
            }
            else -> {
                val interaction = value as x.i_2
                val active = target as MutableList<x.i_2>
                // d_2 is added and e_2 removes its a property. A d_2 followed by its matching e_2
                // sets extra to true and then false.
                if (interaction is x.d_2) {
                    active.add(interaction)
                } else if (interaction is x.e_2) {
                    active.remove(interaction.a)
                }
                (extra as R.X_2<Boolean>).value = !active.isEmpty()
            }
        }
    }
}
