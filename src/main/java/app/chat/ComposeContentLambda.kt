/*
 * Draws one of nine composable bodies, picked by `index`, and each one reads the shared `state`
 * holder. Every branch runs the same skip check first. If the check does not skip, the branch
 * casts `state.value` to the type it expects (String, PlatformType, DisplayMode, ChatRequest,
 * Boolean or ConnectionFlags) and passes it to a widget call. Any callback is cached in a composer
 * slot between a `composer.Z(key)` call and a `composer.q(false)` call, so later passes reuse it.
 * Case 7 also opens a layout node with `composer.d0()`, emits two options inside it and closes it
 * with `composer.q(true)`.
 */
package app.chat

import O.B0_2
import O.D0_2
import O.E2_2
import O.J6
import O.K6
import O.R3_2
import O.b6
import O.d4_2
import O.r0_2
import app.diffview.PlatformType
import app.schedule2.ColumnAlignment
import app.schedule2.DateFormats
import app.schedule2.DisplayMode
import app.settings3.AppScreens
import app.settings3.LazyListSeparatorLambda
import app.settings3.TextStyles
import app.ui.BooleanSetterLambda
import app.ui.ChatRequest
import app.ui.ConnectionFlags
import app.ui.DataKeys
import app.webview.WebViewValueSetter
import java.time.format.DateTimeFormatter

/**
 * `index` is fixed for the life of the instance and decides which branch runs. Any value outside
 * 0..7, including a negative one, takes the `else` branch. The type held in `state` must match
 * what that branch casts to, or the cast throws.
 */
class ComposeContentLambda(
    @JvmField val state: R.X_2<*>,
    @JvmField val index: Int
) : D3.f_2<Any?, Any?, Any?, Any?> {
    /**
     * `changed` must be a Number, because it is cast and truncated to Int. Every branch falls
     * through to return `unit`.
     */
    override fun invoke(scope: Any?, rawComposer: Any?, changed: Any?): Any? {
        val modifier = d0.n_2.b
        val empty = R.m_2.a
        val unit = q3.y_2.a
        val composer = rawComposer as R.q_2
        val changedFlags = (changed as Number).toInt()
        when (index) {
            // The skip test needs bit 0x10 set and bit 0x01 clear. For example, 16 and 0x11 gives
            // 16, so it can skip. 17 gives 17 and 0 gives 0, so both of those draw. `composer.E()`
            // must also return true before `composer.T()` is called.
            0 -> {
                // nothing changed: skip recomposition
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    val text = state.value as String
                    val weight = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    composer.Z(-1626989812)
                    // The cached callback is rebuilt when `composer.g(state)` reports true or when
                    // the slot still holds the `empty` sentinel. In that case, a new
                    // WebViewValueSetter with tag 8 is bound to the current `state` and stored
                    // with `j0`.
                    val stateChanged = composer.g(state)
                    var remembered = composer.O()
                    if (stateChanged || remembered === empty) {
                        remembered = WebViewValueSetter(state, 8)
                        composer.j0(remembered)
                    }
                    val onValueChange = remembered as D3.c_2<*, *>
                    composer.q(false)
                    // Passes the text, the cached callback, the weight modifier and
                    // FieldLabels.label. The trailing integers are passed through unchanged.
                    R3_2.b(
                        text, onValueChange, weight, false, false, null, FieldLabels.label, null, null, null,
                        null, null, null, false, null, null, null, true, 0, 0, null, null, null,
                        composer, 1573248, 12582912, 0, 8257464
                    )
                }
            }
            1 -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // Only ANDROID selects the first pair of group key and resource id. Every
                    // other PlatformType value selects the second pair.
                    val text = if ((state.value as PlatformType) == PlatformType.ANDROID)
                        T1.a_2.n(composer, 815421434, 2131755821, composer, false)
                    else
                        T1.a_2.n(composer, 815532507, 2131755822, composer, false)
                    b6.b(
                        text, null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 196608, 0, 131038
                    )
                }
            }
            2 -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    val formatter: DateTimeFormatter = DateFormats.formatter
                    // The two options are selected by comparing the same DisplayMode value. A
                    // value that is neither DEFAULT nor ALWAYS leaves both unselected.
                    val defaultSelected = (state.value as DisplayMode) == DisplayMode.DEFAULT
                    composer.Z(-1123589516)
                    var rememberedDefault = composer.O()
                    // Unlike cases 0, 3 and 4, this block does not call `composer.g(state)`. The
                    // ToggleLambda built on the first pass, with tag 21, is kept for every later
                    // pass.
                    if (rememberedDefault === empty) {
                        rememberedDefault = ToggleLambda(state, 21)
                        composer.j0(rememberedDefault)
                    }
                    val onDefaultClick = rememberedDefault as D3.a_2<*>
                    composer.q(false)
                    r0_2.c(
                        defaultSelected, onDefaultClick, ColumnAlignment.defaultLabel, null, false,
                        null, null, null, null, null, null, null, composer, 432, 0
                    )
                    // `state.value` is read again here rather than reused, so each option compares
                    // against the value read at that moment.
                    val alwaysSelected = (state.value as DisplayMode) == DisplayMode.ALWAYS
                    composer.Z(-1123579917)
                    var rememberedAlways = composer.O()
                    if (rememberedAlways === empty) {
                        rememberedAlways = ToggleLambda(state, 22)
                        composer.j0(rememberedAlways)
                    }
                    val onAlwaysClick = rememberedAlways as D3.a_2<*>
                    composer.q(false)
                    r0_2.c(
                        alwaysSelected, onAlwaysClick, ColumnAlignment.alwaysLabel, null, false,
                        null, null, null, null, null, null, null, composer, 432, 0
                    )
                }
            }
            3 -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    val text = state.value as String
                    // Case 3 chains `c_2.h(…, 160f, 0.0f, 2)` onto the full-width modifier. It
                    // also adds TextStyles.placeholder and passes 14 and 6 where cases 0 and 4
                    // pass 0 and 0.
                    val height = androidx.compose.foundation.layout.c_2.h(
                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), 160f, 0.0f, 2
                    )
                    composer.Z(-1954445744)
                    val stateChanged = composer.g(state)
                    var remembered = composer.O()
                    if (stateChanged || remembered === empty) {
                        // The callback uses tag 15 and follows the same rule as case 0: it is
                        // rebuilt when `state` changes or the slot is `empty`.
                        remembered = WebViewValueSetter(state, 15)
                        composer.j0(remembered)
                    }
                    val onValueChange = remembered as D3.c_2<*, *>
                    composer.q(false)
                    R3_2.b(
                        text, onValueChange, height, false, false, null, TextStyles.label, TextStyles.placeholder,
                        null, null, null, null, null, false, null, null, null, false, 14, 6, null, null, null,
                        composer, 14156160, 905969664, 0, 7601976
                    )
                }
            }
            4 -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    val text = state.value as String
                    val weight = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    composer.Z(1813261345)
                    val stateChanged = composer.g(state)
                    var remembered = composer.O()
                    if (stateChanged || remembered === empty) {
                        // The callback uses tag 16. It is paired with LazyListSeparatorLambda's
                        // label and leading icon in the call below.
                        remembered = WebViewValueSetter(state, 16)
                        composer.j0(remembered)
                    }
                    val onValueChange = remembered as D3.c_2<*, *>
                    composer.q(false)
                    R3_2.b(
                        text, onValueChange, weight, false, false, null, LazyListSeparatorLambda.label, null,
                        LazyListSeparatorLambda.leadingIcon, null, null, null, null, false, null, null, null,
                        true, 0, 0, null, null, null, composer, 102236544, 12582912, 0, 8257208
                    )
                }
            }
            5 -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // `isLoading` wins: `isActive` is read only when it is false. The two branches
                    // open different group keys, so switching between them changes which group is
                    // emitted.
                    if ((state.value as ChatRequest).isLoading) {
                        composer.Z(1533229163)
                        d4_2.a(
                            androidx.compose.foundation.layout.c_2.f(modifier, 18f), 0L, 2f, 0L, 0,
                            composer, 390, 26
                        )
                        composer.q(false)
                    } else {
                        composer.Z(1533366927)
                        val icon = if ((state.value as ChatRequest).isActive) j3.ia.v() else j3.ia.C()
                        val desc = StringRes.resolve(2131755268, composer)
                        E2_2.b(icon, desc, null, 0L, composer, 0, 12)
                        composer.q(false)
                    }
                    // The `a_2.l(modifier, 4f, …)` call runs after either branch, so it sits
                    // between the icon or `d4_2.a` output and the status text.
                    y.e_2.b(
                        composer,
                        androidx.compose.foundation.layout.a_2.l(modifier, 4f, 0.0f, 2)
                    )
                    val status = (state.value as ChatRequest).statusText
                    composer.Z(1989137843)
                    // A null `statusText` falls back to a resolved string resource. That lookup is
                    // wrapped in its own group.
                    val statusText = status ?: StringRes.resolve(2131756285, composer)
                    composer.q(false)
                    b6.b(
                        statusText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 131070
                    )
                }
            }
            6 -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    val groupKey: Int
                    val textRes: Int
                    // The group key and the resource id are chosen as a pair, so the true and
                    // false cases never share a group key.
                    if (state.value as Boolean) {
                        groupKey = 1089968114
                        textRes = 2131755409
                    } else {
                        groupKey = 1089969364
                        textRes = 2131755471
                    }
                    val text = T1.a_2.n(composer, groupKey, textRes, composer, false)
                    b6.b(
                        text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 131070
                    )
                }
            }
            7 -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    val fillWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    // The measure policy is built from `y.m_2.g(8f)` and `d0.b_2.q` and is applied
                    // to the node opened below.
                    val measurePolicy = y.f0_2.b(y.m_2.g(8f), d0.b_2.q, composer, 6)
                    val keyHash = composer.P
                    val localMap = composer.n()
                    val materialized = d0.a_2.d(composer, fillWidth)
                    val factory = C0.j.b
                    // emit the layout node that holds the two options
                    if (composer.a !is R.e_2) {
                        R.d_2.N()
                        throw NullPointerException()
                    }
                    // The node is opened with `d0()`. Then `m(factory)` runs when `composer.O` is
                    // true, and `m0()` runs otherwise. The four `c0` and `y` setters follow, and
                    // the node stays open until `q(true)` after both options.
                    composer.d0()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, measurePolicy)
                    R.d_2.c0(C0.j.e, composer, localMap)
                    val setKeyHash = C0.j.g
                    // The key hash setter runs only when `composer.O` is true or the stored slot
                    // differs from `keyHash`. Otherwise the stored value is left as it is.
                    if (composer.O || composer.O() != keyHash) {
                        T1.a_2.y(keyHash, composer, keyHash, setKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, materialized)
                    // Both options are emitted inside the open node. A ConnectionFlags value other
                    // than UNIFIED or SPLIT leaves neither one selected.
                    val unifiedSelected = (state.value as ConnectionFlags) == ConnectionFlags.UNIFIED
                    composer.Z(-1191659319)
                    var rememberedUnified = composer.O()
                    if (rememberedUnified === empty) {
                        // The callback is cached only when the slot is `empty`, so the
                        // BooleanSetterLambda with tag 15 is built once. The split option below
                        // uses tag 16 in the same way.
                        rememberedUnified = BooleanSetterLambda(state, 15)
                        composer.j0(rememberedUnified)
                    }
                    val onUnifiedClick = rememberedUnified as D3.a_2<*>
                    composer.q(false)
                    r0_2.c(
                        unifiedSelected, onUnifiedClick, DataKeys.unifiedLabel, null, false,
                        null, null, null, null, null, null, null, composer, 432, 0
                    )
                    val splitSelected = (state.value as ConnectionFlags) == ConnectionFlags.SPLIT
                    composer.Z(-1191650969)
                    var rememberedSplit = composer.O()
                    if (rememberedSplit === empty) {
                        rememberedSplit = BooleanSetterLambda(state, 16)
                        composer.j0(rememberedSplit)
                    }
                    val onSplitClick = rememberedSplit as D3.a_2<*>
                    composer.q(false)
                    r0_2.c(
                        splitSelected, onSplitClick, DataKeys.splitLabel, null, false,
                        null, null, null, null, null, null, null, composer, 432, 0
                    )
                    // This closes the node opened by `d0()`. It must come after both `r0_2.c`
                    // calls so that they stay inside it.
                    composer.q(true)
                }
            }
            else -> {
                if ((changedFlags and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // The icon is held in the static field `j3.n7.i`, so every instance and every
                    // pass shares it after the first build.
                    var phoneIcon = j3.n7.i
                    // build the vector icon once and cache it
                    if (phoneIcon == null) {
                        // The builder uses a 24×24 size and viewport. The path commands below are
                        // added to it as one path with the fill `k0.O_2(k0.t_2.b)`.
                        val builder = q0.e_2("Filled.PhoneAndroid", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = q0.G_2.a
                        val fill = k0.O_2(k0.t_2.b)
                        val path = R.S0_2(1)
                        path.h(16.0f, 1.0f)
                        path.f(8.0f, 1.0f)
                        path.b(6.34f, 1.0f, 5.0f, 2.34f, 5.0f, 4.0f)
                        path.l(16.0f)
                        path.c(0.0f, 1.66f, 1.34f, 3.0f, 3.0f, 3.0f)
                        path.e(8.0f)
                        path.c(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
                        path.f(19.0f, 4.0f)
                        path.c(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
                        path.a()
                        path.h(14.0f, 21.0f)
                        path.e(-4.0f)
                        path.l(-1.0f)
                        path.e(4.0f)
                        path.l(1.0f)
                        path.a()
                        path.h(17.25f, 18.0f)
                        path.f(6.75f, 18.0f)
                        path.f(6.75f, 4.0f)
                        path.e(10.5f)
                        path.l(14.0f)
                        path.a()
                        q0.e_2.a(builder, path.h, 0, fill)
                        // The built result is written back to the static field, so later calls
                        // skip the whole `if` block.
                        phoneIcon = builder.b()
                        j3.n7.i = phoneIcon
                    }
                    val title = StringRes.resolve(2131756437, composer)
                    composer.Z(-641285615)
                    var remembered = composer.O()
                    // The row callback, a BooleanSetterLambda with tag 20, is built only while the
                    // slot holds `empty` and is reused after that.
                    if (remembered === empty) {
                        remembered = BooleanSetterLambda(state, 20)
                        composer.j0(remembered)
                    }
                    val onClick = remembered as D3.a_2<*>
                    composer.q(false)
                    // Passes the cached icon, the resolved title and the callback. The text call
                    // follows the row.
                    AppScreens.LabeledRow(phoneIcon, title, onClick, composer, 384)
                    val preview = StringRes.resolve(2131756436, composer)
                    // The text style and colour come from `composer.l` lookups on `K6.a` and
                    // `D0_2.a`. They go into the style and colour arguments of `b6.b`.
                    val bodySmall = (composer.l(K6.a) as J6).l
                    val previewColor = (composer.l(D0_2.a) as B0_2).s
                    b6.b(
                        preview, null, previewColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        bodySmall, composer, 0, 0, 65530
                    )
                    // `c_2.f(modifier, 8f)` is applied after the preview text and is the last call
                    // in this branch.
                    y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 8f))
                }
            }
        }
        return unit
    }
}
