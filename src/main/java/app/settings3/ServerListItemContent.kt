/*
 * Renders one lazy-list row for one of four item kinds: a file change, a model under a provider,
 * an MCP server, or a saved-connection entry. Every branch follows the same path. It merges the
 * changed bits, may return early, then casts items[index] and the three untyped fields to the
 * types that branch needs. The fields carry different things per kind; for example, callback is a
 * Set of keys for variant 1 and a D3.c_2 in every other branch. A field of the wrong type throws
 * ClassCastException.
 */
package app.settings3

import O.J6
import O.K6
import O.b6

import Z2.D3_2

import androidx.compose.foundation.layout.LayoutWeightElement

import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.data.connection.ConnectionProfile

/** Lazy-list item content; [variant] selects which kind of list row is rendered. */
class ServerListItemContent(
    @JvmField val items: List<*>,
    @JvmField val subject: Any?,
    @JvmField val callback: Any?,
    @JvmField val stateHolder: Any?,
    @JvmField val variant: Int,
) : kotlin.jvm.internal.n_2(4), D3.g_2 {

    /**
     * Receives the scope, index, composer and changed bits untyped. Returns q3.y_2.a on every
     * path, including the early one.
     */
    override fun invoke(
        itemScope: Any?,
        indexArg: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        // The when tests 2, 1 and 0. Any other variant, negative values included, takes the else
        // branch.
        when (variant) {
            2 -> {
                val scope = itemScope as androidx.compose.foundation.lazy.a_2
                val index = (indexArg as Number).toInt()
                val composer = composerArg as R.q_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed

                // Bits 2 and 4 stand for the scope and bits 16 and 32 for the index. Each pair is
                // filled in from composer.g or composer.e only when the caller left both bits
                // clear. Example: changed 128 with both checks false gives 146, which masked with
                // 0x93 stays 146, so the early path is open. If composer.g(scope) is true instead,
                // dirty is 148, which masks to 144, and the body runs. Every branch below repeats
                // this test.
                if ((changed and 6) == 0) {
                    dirty = changed or (if (composer.g(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.e(index)) 32 else 16)
                }

                // Nothing changed and the composer may skip this item
                if ((dirty and 0x93) == 146 && composer.E()) {
                    composer.T()
                    return q3.y_2.a
                }
                // An index past the list end throws IndexOutOfBoundsException, and an element of
                // another type throws ClassCastException.
                val change = items[index] as OpenCodeFileChange
                composer.Z(1959371975)
                var latest: Any? = null
                // The first entry of h3.i1_2.i with an equal displayPath wins. If none matches,
                // latest stays null and the list's own change is passed to s1_2.b instead.
                val iterator = (subject as h3.i1_2).i.iterator()

                // Prefer the entry with the same display path from the current state
                while (iterator.hasNext()) {
                    val candidate = iterator.next()
                    if ((candidate as OpenCodeFileChange).displayPath == change.displayPath) {
                        latest = candidate
                        break
                    }
                }
                val latestChange = latest as OpenCodeFileChange?
                s1_2.b(
                    latestChange ?: change,
                    (stateHolder as R.X_2).value as app.ui.Q_2,
                    callback as D3.c_2,
                    composer,
                    0,
                )
                // Closes the Z(1959371975) group opened after the item cast.
                composer.q(false)
                return q3.y_2.a
            }

            1 -> {
                val scope = itemScope as androidx.compose.foundation.lazy.a_2
                val index = (indexArg as Number).toInt()
                val composer = composerArg as R.q_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed

                if ((changed and 6) == 0) {
                    dirty = changed or (if (composer.g(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.e(index)) 32 else 16)
                }

                if ((dirty and 0x93) == 146 && composer.E()) {
                    composer.T()
                    return q3.y_2.a
                }
                val model = items[index] as OpenCodeModel
                composer.Z(-1335928592)
                val provider = subject as OpenCodeProvider
                // modelKey is built by C0.A_2.h from provider.id, "/" and model.id. notSelected is
                // true only when the Set in callback does not contain that key by equals.
                val modelKey = C0.A_2.h(provider.id, "/", model.id)
                val notSelected = !(callback as Set<Any?>).contains(modelKey)
                val fillWidth = androidx.compose.foundation.layout.c_2.d(d0.n_2.b, 1.0f)
                composer.Z(1896576708)
                val onSelect = stateHolder as D3.e_2
                // The click action is cached in the slot read by composer.O(). It is rebuilt when
                // onSelect, provider or model fails the composer's checks, or when the slot holds
                // R.m_2.a. The toggle action below repeats this under its own key. Both actions
                // wrap the same onSelect: D3_2 with 2 and Z2.f0_2 with 1.
                val selectChanged = composer.g(onSelect) or composer.i(provider) or composer.i(model)
                var onClick = composer.O()
                val empty = R.m_2.a

                if (selectChanged || onClick == empty) {
                    onClick = D3_2(onSelect, provider, model, 2)
                    composer.j0(onClick)
                }
                val clickAction = onClick as D3.a_2
                composer.q(false)
                val rowModifier = androidx.compose.foundation.layout.a_2.l(
                    androidx.compose.foundation.a_2.e(fillWidth, false, null, null, clickAction, 7),
                    0.0f,
                    p3.f_2.b,
                    1,
                )
                val verticalAlignment = d0.b_2.r
                val rowPolicy = y.f0_2.b(y.m_2.g(p3.f_2.c), verticalAlignment, composer, 54)
                val rowHash = composer.P
                val rowLocals = composer.n()
                val rowMaterialized = d0.a_2.d(composer, rowModifier)
                val nodeConstructor = C0.j.b
                // hasApplier is read once and guards both the row group and the nested column
                // group.
                val hasApplier = composer.a is R.e_2

                if (!hasApplier) {
                    R.d_2.N()
                    throw NullPointerException()
                }
                composer.d0()

                if (composer.O) {
                    composer.m(nodeConstructor)
                } else {
                    composer.m0()
                }

                val setMeasurePolicy = C0.j.f
                R.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                val setLocals = C0.j.e
                R.d_2.c0(setLocals, composer, rowLocals)
                val setHash = C0.j.g

                if (composer.O || composer.O() != rowHash) {
                    T1.a_2.y(rowHash, composer, rowHash, setHash)
                }
                val setModifier = C0.j.d
                R.d_2.c0(setModifier, composer, rowMaterialized)
                composer.Z(36627939)
                val toggleChanged = composer.g(onSelect) or composer.i(provider) or composer.i(model)
                var onToggle = composer.O()

                if (toggleChanged || onToggle == empty) {
                    onToggle = Z2.f0_2(onSelect, provider, model, 1)
                    composer.j0(onToggle)
                }
                val toggleAction = onToggle as D3.c_2
                composer.q(false)
                // notSelected and toggleAction go to O.c0_2.a, so this control and the row click
                // both end in onSelect with the same provider and model.
                O.c0_2.a(notSelected, toggleAction, null, false, null, null, composer, 0, 60)
                if (!(1.0f > 0.0)) {
                    throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                }
                // The column takes weight 1 with fill, so the name and id share the width left in
                // the row after the toggle control.
                val weight = LayoutWeightElement(F3.a_2.t(1.0f, Float.MAX_VALUE), true)
                val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                val columnHash = composer.P
                val columnLocals = composer.n()
                val columnMaterialized = d0.a_2.d(composer, weight)

                if (!hasApplier) {
                    R.d_2.N()
                    throw NullPointerException()
                }
                composer.d0()

                if (composer.O) {
                    composer.m(nodeConstructor)
                } else {
                    composer.m0()
                }
                R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                R.d_2.c0(setLocals, composer, columnLocals)

                if (composer.O || composer.O() != columnHash) {
                    T1.a_2.y(columnHash, composer, columnHash, setHash)
                }
                R.d_2.c0(setModifier, composer, columnMaterialized)
                val name = model.name
                val typography = K6.a
                b6.b(
                    name, null, 0L, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 1, 0, null, (composer.l(typography) as J6).k, composer, 0, 3072, 57342,
                )
                val id = model.id
                // Both text styles are read from K6.a through composer.l: the name uses .k and the
                // id uses .o. The id also takes color .s from O.D0_2.a.
                val idStyle = (composer.l(typography) as J6).o
                b6.b(
                    id, null, (composer.l(O.D0_2.a) as O.B0_2).s, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 1, 0, null, idStyle, composer, 0, 3072, 57338,
                )
                // The two q(true) calls close the column and then the row. The following q(false)
                // closes the Z(-1335928592) group.
                composer.q(true)
                composer.q(true)
                composer.q(false)
                return q3.y_2.a
            }

            0 -> {
                val scope = itemScope as androidx.compose.foundation.lazy.a_2
                val index = (indexArg as Number).toInt()
                val composer = composerArg as R.q_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed

                if ((changed and 6) == 0) {
                    dirty = changed or (if (composer.g(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.e(index)) 32 else 16)
                }

                if ((dirty and 0x93) == 146 && composer.E()) {
                    composer.T()
                    return q3.y_2.a
                }
                val mcpServer = items[index] as McpServer
                composer.Z(-342188395)
                composer.Z(1512984692)
                val viewModel = subject as i1_2
                // Four actions are cached in separate keyed groups: V0_2 with 0, 1 and 2, and a
                // W0_2 that also holds callback. Each is rebuilt when viewModel or mcpServer fails
                // composer.i. The last one is also rebuilt when onResult fails composer.g.
                val authChanged = composer.i(viewModel) or composer.i(mcpServer)
                var onAuth = composer.O()
                val empty = R.m_2.a

                if (authChanged || onAuth == empty) {
                    onAuth = V0_2(viewModel, mcpServer, 0)
                    composer.j0(onAuth)
                }
                val authAction = onAuth as D3.a_2
                composer.q(false)
                composer.Z(1512987095)
                val connectChanged = composer.i(viewModel) or composer.i(mcpServer)
                var onConnect = composer.O()

                if (connectChanged || onConnect == empty) {
                    onConnect = V0_2(viewModel, mcpServer, 1)
                    composer.j0(onConnect)
                }
                val connectAction = onConnect as D3.a_2
                composer.q(false)
                composer.Z(1512989591)
                val reauthChanged = composer.i(viewModel) or composer.i(mcpServer)
                var onReauth = composer.O()

                if (reauthChanged || onReauth == empty) {
                    onReauth = V0_2(viewModel, mcpServer, 2)
                    composer.j0(onReauth)
                }
                val reauthAction = onReauth as D3.a_2
                composer.q(false)
                composer.Z(1512992165)
                val serverChanged = composer.i(viewModel) or composer.i(mcpServer)
                val onResult = callback as D3.c_2
                val removeChanged = serverChanged or composer.g(onResult)
                var onRemove = composer.O()

                if (removeChanged || onRemove == empty) {
                    onRemove = W0_2(viewModel, mcpServer, onResult, 0)
                    composer.j0(onRemove)
                }
                val removeAction = onRemove as D3.a_2
                composer.q(false)
                val uiState = stateHolder as R.T0_2

                // uiState.value is read three times, once for each of the fields m, i and l of
                // a1_2, and each read is cast again.
                Z0.k(
                    mcpServer,
                    authAction,
                    connectAction,
                    reauthAction,
                    removeAction,
                    (uiState.value as a1_2).m,
                    (uiState.value as a1_2).i,
                    (uiState.value as a1_2).l,
                    composer,
                    0,
                )
                // Closes the outer Z(-342188395) group. The inner keyed groups were each closed
                // right after their action.
                composer.q(false)
                return q3.y_2.a
            }

            else -> {
                val scope = itemScope as androidx.compose.foundation.lazy.a_2
                val index = (indexArg as Number).toInt()
                val composer = composerArg as R.q_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed

                if ((changed and 6) == 0) {
                    dirty = changed or (if (composer.g(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.e(index)) 32 else 16)
                }

                if ((dirty and 0x93) == 146 && composer.E()) {
                    composer.T()
                    return q3.y_2.a
                }
                val entry = items[index] as app.ui.C0_2
                composer.Z(-513307604)
                val connectionState = subject as h3.w1_2
                // The first ConnectionProfile in connectionState.b whose id equals entry.a is
                // kept. With no match, connectionProfile is null and is still passed into the
                // content below.
                var match: Any? = null
                val iterator = connectionState.b.iterator()

                // Look up the saved profile this entry belongs to
                while (iterator.hasNext()) {
                    val candidate = iterator.next()
                    if ((candidate as ConnectionProfile).id == entry.a) {
                        match = candidate
                        break
                    }
                }
                val connectionProfile = match as ConnectionProfile?
                val modifier = d0.n_2.b
                val mode = entry.f
                // A null mode yields -1 and so an enabled row. Otherwise the mode's ordinal picks
                // a value from the SwitchMap table.
                val branch = if (mode == null) -1 else app.ui.N1_2.`$SwitchMap$i3$e_2`[mode.ordinal]

                // Branch 1 reads connectionState.i.a. Branch 2 tests connectionState.f against
                // i3.i_2. Branches 3 and 4 both test entry.d against i3.w_2. Any other value, such
                // as 0, throws H0.e_2(0). Example: a mode mapped to 2 gives true only while
                // connectionState.f is an i3.i_2.
                val enabled = if (branch != -1) {
                    if (branch != 1) {
                        if (branch != 2) {
                            val destination = entry.d
                            if (branch != 3) {
                                if (branch != 4) {
                                    throw H0.e_2(0)
                                }
                                destination is i3.w_2
                            } else {
                                destination is i3.w_2
                            }
                        } else {
                            connectionState.f is i3.i_2
                        }
                    } else {
                        connectionState.i.a
                    }
                } else {
                    true
                }
                composer.Z(953294924)
                val onOpen = callback as D3.c_2
                // onClick is rebuilt when onOpen or entry fails the composer's checks, or when the
                // slot holds R.m_2.a. A false enabled still keeps the same action and passes false
                // beside it.
                val openChanged = composer.g(onOpen) or composer.i(entry)
                var onClick = composer.O()
                val empty = R.m_2.a

                if (openChanged || onClick == empty) {
                    onClick = app.ui.K1_2(onOpen, entry, 0)
                    composer.j0(onClick)
                }
                val clickAction = onClick as D3.a_2
                composer.q(false)
                val clickable = androidx.compose.foundation.a_2.e(
                    modifier, enabled, null, null, clickAction,
                    6,
                )
                // Z.g_2.b takes key 1511217959 and a Z2.m0_2 holding the entry, the possibly null
                // profile, the state, stateHolder and callback. Both subject and callback are cast
                // again here.
                val content = Z.g_2.b(
                    1511217959,
                    Z2.m0_2(
                        6, entry, connectionProfile, subject as h3.w1_2, stateHolder as R.X_2,
                        callback as D3.c_2,
                    ),
                    composer,
                )
                j1_2.g(clickable, content, composer, 48, 0)
                // Closes the Z(-513307604) group opened after the item cast.
                composer.q(false)
                return q3.y_2.a
            }
        }
    }
}
