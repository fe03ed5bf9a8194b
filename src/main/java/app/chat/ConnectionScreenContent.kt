/*
 * Builds one of seven UI bodies, chosen by the variant field. Each body reads its inputs from five
 * untyped slots, and each slot is filled by the constructor that matches that variant. invoke
 * casts the slots back to concrete types in each branch, so a slot with the wrong type, or an
 * unexpected null, fails only when that body is composed. Several branches build callback objects
 * and keep them in the slot read by composer.O(); they are rebuilt only when their inputs change.
 * On every path that returns normally, each composer.Z call is closed by a composer.q(false) and
 * each composer.d0() by a composer.q(true), and any edit must keep that pairing.
 */
package app.chat

import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import app.agent.status.AgentId
import app.agent.status.CustomAuth
import app.agent.status.DescribedAuth
import app.agent.status.HostOnlyAuth
import app.agent.status.NamedAuth
import app.agent.status.PlainAuth
import app.agent.status.ProviderLocation
import app.agent.status.RuntimeDescribed
import app.agent.status.RuntimeFailed
import app.agent.status.RuntimeIdle
import app.agent.status.RuntimeOutdated
import app.agent.status.RuntimeProgress
import app.agent.status.RuntimeRunning
import app.agent.status.RuntimeStarting
import app.agent.status.RuntimeStopped
import app.agents.AgentContents
import app.agents.AgentEntry
import app.agents.AgentEntryAction
import app.agents.AgentsUiState
import app.agents.EditProfileAction
import app.model.SheetModel
import app.runtime.RuntimeCardState
import app.runtime.RuntimeRunningState
import app.runtime.RuntimeStartingState
import app.settings3.AgentIcons
import app.settings3.AgentLabels
import app.settings3.AuthActions
import app.settings3.DeviceLinkContents
import app.settings3.ProviderAuthContents
import app.settings3.ProviderAuthDialogState
import app.settings3.SettingsRows
import app.settings3.StatusChips
import app.sheet.SheetActionsContent
import app.sheet.SheetTitleContent
import app.status.CallbackContent
import app.status.RuntimeCards
import app.theme.AppShapes
import app.theme.Spacing
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.data.connection.ConnectionProfile
import O.I6
import O.J6
import O.K6
import O.b6
import O.q5

/**
 * invoke takes the two arguments declared by D3.e_2. The first must be an R.q_2 and the second a
 * Number, or the casts in invoke throw. Every branch returns the q3.y_2.a value read at the top.
 */
class ConnectionScreenContent : D3.e_2<Any?, Any?, Any?> {
    // Selects which composable body invoke renders.
    @JvmField val variant: Int
    /**
     * What these five slots hold depends on the variant. The constructors below record which
     * argument goes into which slot, and invoke casts each slot back by variant. A new variant
     * must follow the same mapping in both places, because nothing checks it before composition.
     */
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?
    @JvmField val fifth: Any?

    constructor(variant: Int, first: Any?, third: Any?, fourth: Any?, fifth: Any?, second: q3.e_2<*>?) {
        // This is the only constructor that can set variant 1 or any value outside 0 to 5; every
        // other value reaches the agent-row branch. Its parameters come in the order first, third,
        // fourth, fifth, second, so callers must not assume the field order. Variant 1 casts
        // second to D3.a_2, while the agent-row branch casts it to D3.c_2.
        this.variant = variant
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Feeds variant 3. The footer callback goes into first, the three row callbacks into second,
     * third and fourth, and detail into fifth. That branch reads detail only for the third row.
     * The three row callbacks and the footer callback are cast as non-null there, so passing null
     * for them fails at render time.
     */
    constructor(
        onFirstRowClick: D3.a_2<Unit>?,
        onSecondRowClick: D3.a_2<Unit>?,
        detail: String?,
        onThirdRowClick: D3.a_2<Unit>?,
        onFooterClick: D3.a_2<Unit>?
    ) {
        variant = 3
        second = onFirstRowClick
        third = onSecondRowClick
        fifth = detail
        fourth = onThirdRowClick
        first = onFooterClick
    }

    /**
     * Feeds variant 0. issue goes into first, the optional free-tier action into second, the two
     * runtime actions into third and fourth, and the message into fifth. Which of these must be
     * non-null depends on issue. The runtime actions must be non-null only for RUNTIME_NOT_READY,
     * and message only when issue matches none of the three named cases, including when issue is
     * null.
     */
    constructor(
        issue: ConnectionIssue?,
        onFreeTierAction: D3.a_2<Unit>?,
        message: String?,
        onRuntimePrimary: D3.a_2<Unit>?,
        onRuntimeSecondary: D3.a_2<Unit>?
    ) {
        variant = 0
        first = issue
        second = onFreeTierAction
        fifth = message
        third = onRuntimePrimary
        fourth = onRuntimeSecondary
    }

    /**
     * Feeds variant 4. The auth method stored in authorization decides which button appears.
     * dialogState must be non-null, because it is always cast as non-null. codeState and
     * onSubmitCode are used only for the "code" method, and onContinue only when there is no
     * authorization but a provider is selected.
     */
    constructor(
        authorization: ProviderAuthAuthorization?,
        dialogState: ProviderAuthDialogState?,
        onSubmitCode: D3.c_2<*, *>?,
        codeState: R.X_2<*>?,
        onContinue: D3.a_2<Unit>?
    ) {
        variant = 4
        first = authorization
        third = dialogState
        fourth = onSubmitCode
        fifth = codeState
        second = onContinue
    }

    /**
     * Feeds variant 2. cardState and actions must be non-null. The three callbacks are passed
     * unchanged into RuntimeCardContent, in the order second, third, actions, fourth.
     */
    constructor(
        cardState: RuntimeCardState?,
        onSecond: D3.a_2<Unit>?,
        onThird: D3.a_2<Unit>?,
        actions: AuthActions?,
        onFourth: D3.a_2<Unit>?
    ) {
        variant = 2
        first = cardState
        second = onSecond
        third = onThird
        fifth = actions
        fourth = onFourth
    }

    /**
     * Feeds variant 5. url may be null, in which case no open button is added. clipboard, text and
     * context are cast as non-null and go into CopyableTextContent. onOpen is read only when url
     * is non-null.
     */
    constructor(
        url: String?,
        clipboard: D0.x0_2?,
        text: String?,
        context: Context?,
        onOpen: D3.c_2<*, *>?
    ) {
        variant = 5
        fifth = url
        first = clipboard
        second = text
        third = context
        fourth = onOpen
    }

    /**
     * Every branch first checks the same condition: the low two bits of changedArg equal 2 and
     * composer.E() returns true. When it holds, only composer.T() runs and the branch does nothing
     * else. Otherwise the branch emits its body. For example, a changedArg of 6 has low bits 2 and
     * may take the short path, while 7 never does.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val empty = R.m_2.a
        val modifier = d0.n_2.b
        val unit = q3.y_2.a
        // The fields are copied into locals once, so every branch below works from the same
        // snapshot of the slots.
        val fifth = this.fifth
        val second = this.second
        val third = this.third
        val fourth = this.fourth
        val first = this.first
        // Variants 0 to 5 have their own branches. Every other value, including negative ones,
        // falls to the agent-entry row in the else branch.
        when (variant) {
            0 -> {
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Variant 0 wraps its content in a single outer container, built from modifier
                    // with 14f and the column policy. Only one of the four issue cases below fills
                    // it.
                    val padded = androidx.compose.foundation.layout.a_2.j(modifier, 14f)
                    val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                    val keyHash = composer.P
                    val localMap = composer.n()
                    val materialized = d0.a_2.d(composer, padded)
                    val nodeFactory = C0.j.b
                    // The hasApplier check, the composer.O choice between m(nodeFactory) and m0(),
                    // and the conditional T1.a_2.y call make up a fixed sequence. Each nested
                    // container in this file repeats that sequence exactly. The sequence has to
                    // run before the policy, local map and modifier are set on the new node.
                    val hasApplier = composer.a is R.e_2<*>
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    val setMeasurePolicy = C0.j.f
                    R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    val setLocalMap = C0.j.e
                    R.d_2.c0(setLocalMap, composer, localMap)
                    val setKeyHash = C0.j.g
                    // T1.a_2.y runs only when composer.O is set or when composer.O() differs from
                    // the key hash captured before d0(). When neither holds, the stored key hash
                    // is left alone.
                    if (composer.O || composer.O() != keyHash) {
                        T1.a_2.y(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, materialized)
                    val freeTier = ConnectionIssue.ZEN_FREE_TIER
                    // issue is compared with == against three named values. A null issue, or any
                    // other value, therefore reaches the last case, which then needs a non-null
                    // message in fifth.
                    val issue = first as ConnectionIssue?
                    if (issue == freeTier) {
                        composer.Z(812388326)
                        b6.b(Z2.b_2.c0(2131755291, composer), null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 0,
                                false, 0, 0, null, null, composer, 196608, 0, 131038)
                        y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 6f))
                        b6.b(Z2.b_2.c0(2131755290, composer), null, (composer.l(O.D0_2.a) as O.B0_2).s, 0L, null, null, null, 0L,
                                null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
                        // The free-tier action is optional. When it is null, the button and the
                        // 12f gap before it are both left out, so the block ends right after the
                        // second string.
                        val onFreeTierAction = second as D3.a_2<Unit>?
                        if (onFreeTierAction != null) {
                            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 12f))
                            O.Q2_2.b(onFreeTierAction, null, false, null, null, null, null, null, null,
                                    ConnectionIssueContents.freeTierAction, composer, 805306368, 510)
                        }
                        composer.q(false)
                    } else if (issue == ConnectionIssue.RUNTIME_NOT_READY) {
                        // The runtime case puts both actions in one row built with 8f spacing.
                        // Both third and fourth are cast as non-null here, so a caller that
                        // reaches this case with null callbacks fails at this point.
                        composer.Z(813167201)
                        b6.b(Z2.b_2.c0(2131756006, composer), null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 0,
                                false, 0, 0, null, null, composer, 196608, 0, 131038)
                        y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 6f))
                        b6.b(Z2.b_2.c0(2131756005, composer), null, (composer.l(O.D0_2.a) as O.B0_2).s, 0L, null, null, null, 0L,
                                null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
                        y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 12f))
                        val rowPolicy = y.f0_2.b(y.m_2.g(8f), d0.b_2.q, composer, 6)
                        val rowKeyHash = composer.P
                        val rowLocalMap = composer.n()
                        val rowModifier = d0.a_2.d(composer, modifier)
                        if (!hasApplier) {
                            R.d_2.N()
                        }
                        composer.d0()
                        if (composer.O) {
                            composer.m(nodeFactory)
                        } else {
                            composer.m0()
                        }
                        R.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                        R.d_2.c0(setLocalMap, composer, rowLocalMap)
                        if (composer.O || composer.O() != rowKeyHash) {
                            T1.a_2.y(rowKeyHash, composer, rowKeyHash, setKeyHash)
                        }
                        R.d_2.c0(setModifier, composer, rowModifier)
                        val primaryLabel = ConnectionIssueContents.runtimePrimaryAction
                        // The primary action goes through O.Q2_2.b and the secondary through
                        // O.Q2_2.j. They share the same argument pattern and differ only in their
                        // label.
                        O.Q2_2.b(third as D3.a_2<Unit>, null, false, null, null, null, null, null, null, primaryLabel, composer,
                                805306368, 510)
                        val secondaryLabel = ConnectionIssueContents.runtimeSecondaryAction
                        O.Q2_2.j(fourth as D3.a_2<Unit>, null, false, null, null, null, null, null, null, secondaryLabel, composer,
                                805306368, 510)
                        // The inner row is closed first with q(true); q(false) then closes the
                        // group opened by the Z(813167201) call for this case.
                        composer.q(true)
                        composer.q(false)
                    } else if (issue == ConnectionIssue.TRANSIENT_CONNECTION) {
                        // The transient case shows the O.d4_2.a element at size 16f and one string
                        // side by side in a row centred vertically. It reads none of the slots.
                        composer.Z(814095806)
                        val centerVertically = d0.b_2.r
                        val rowPolicy = y.f0_2.b(y.m_2.g(10f), centerVertically, composer, 54)
                        val rowKeyHash = composer.P
                        val rowLocalMap = composer.n()
                        val rowModifier = d0.a_2.d(composer, modifier)
                        if (!hasApplier) {
                            R.d_2.N()
                        }
                        composer.d0()
                        if (composer.O) {
                            composer.m(nodeFactory)
                        } else {
                            composer.m0()
                        }
                        R.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                        R.d_2.c0(setLocalMap, composer, rowLocalMap)
                        if (composer.O || composer.O() != rowKeyHash) {
                            T1.a_2.y(rowKeyHash, composer, rowKeyHash, setKeyHash)
                        }
                        R.d_2.c0(setModifier, composer, rowModifier)
                        O.d4_2.a(androidx.compose.foundation.layout.c_2.n(modifier, 16f), 0L, 2f, 0L, 0, composer, 390, 26)
                        b6.b(Z2.b_2.c0(2131755304, composer), null, (composer.l(O.D0_2.a) as O.B0_2).s, 0L, null, null, null, 0L,
                                null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
                        composer.q(true)
                        composer.q(false)
                    } else {
                        // This is the fallback for a null issue and for any issue other than the
                        // three above. It shows fifth, which is cast as a non-null String, in the
                        // w colour from composer.l(O.D0_2.a).
                        composer.Z(814597572)
                        val messageColor = (composer.l(O.D0_2.a) as O.B0_2).w
                        b6.b(fifth as String, null, messageColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                null, composer, 0, 0, 131066)
                        composer.q(false)
                    }
                    // Closes the outer container opened by the d0() call before the issue check.
                    // It runs after whichever of the four cases was taken.
                    composer.q(true)
                }
            }
            1 -> {
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Variant 1 needs all five slots non-null. first is a SheetModel that both the
                    // title and the actions content use. second is the close callback, third is a
                    // state, and fourth and fifth are the two callbacks passed to
                    // SheetActionsContent.
                    val sheetModel = first as SheetModel
                    // Each Z.g_2.b call gets a fixed integer key together with its content object.
                    // Changing a key while keeping the content would make it a different entry for
                    // the composer.
                    val titleContent = Z.g_2.b(1310067578, SheetTitleContent(sheetModel, 1), composer)
                    val onClose = second as D3.a_2<Unit>
                    val navigationContent = Z.g_2.b(-1688444804, CallbackContent(9, onClose), composer)
                    val state = third as R.X_2<*>
                    val onFourth = fourth as D3.c_2<*, *>
                    val onFifth = fifth as D3.c_2<*, *>
                    val actionsContent = Z.g_2.b(-1811993947, SheetActionsContent(state, onFourth, sheetModel, onFifth), composer)
                    // The palette from composer.l(O.D0_2.a) is read several times. Field n goes
                    // into the first slot of I6.a, and field o fills the other three, so only the
                    // first colour differs from the rest.
                    val colorLocal = O.D0_2.a
                    val containerColor = (composer.l(colorLocal) as O.B0_2).n
                    val titleColor = (composer.l(colorLocal) as O.B0_2).o
                    O.C_2.a(titleContent, null, navigationContent, actionsContent, 0.0f, null,
                            I6.a(containerColor, (composer.l(colorLocal) as O.B0_2).o, titleColor, (composer.l(colorLocal) as O.B0_2).o,
                                    composer, 2), composer, 3462, 178)
                }
            }
            2 -> {
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // The card state is checked against the two concrete types. If state is
                    // neither RuntimeRunningState nor RuntimeStartingState, both flags are false,
                    // and the label then depends only on available and active.
                    val cardState = first as RuntimeCardState
                    val runtimeState = cardState.state
                    val running = runtimeState is RuntimeRunningState
                    val starting = runtimeState is RuntimeStartingState
                    val active = cardState.active
                    val available = cardState.available
                    // Example: a running state with available true and active false gives
                    // running=true, starting=false and a fourth argument of false. For the same
                    // state, highlighted below is also false; both become true only when available
                    // and active are both true.
                    val label = RuntimeCards.statusLabel(running, starting, available, available && active, composer)
                    val highlighted = available && active
                    val actions = fifth as AuthActions
                    val onFourth = fourth as D3.a_2<Unit>
                    val onSecond = second as D3.a_2<Unit>
                    val onThird = third as D3.a_2<Unit>
                    val content = Z.g_2.b(-1681818162, RuntimeCardContent(cardState, onSecond, onThird, actions, onFourth), composer)
                    // cardState.busy is passed unchanged to RuntimeCards.card. The card content is
                    // the RuntimeCardContent built just above, so all callbacks reach the card
                    // through that object.
                    RuntimeCards.card(label, highlighted, cardState.busy, null, content, composer, 24576, 8)
                }
            }
            3 -> {
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // The three rows and the footer are always shown in this fixed order, with a
                    // divider after each row. The rows use the callbacks from second, third and
                    // fourth, and the footer uses first.
                    SettingsRows.row(L3.s_2.y(), Z2.b_2.c0(2131755906, composer), null, null, second as D3.a_2<Unit>, composer, 0, 12)
                    SettingsRows.divider(0, composer)
                    SettingsRows.row(a.a_2.p0(), Z2.b_2.c0(2131755764, composer), null, null, third as D3.a_2<Unit>, composer, 0, 12)
                    SettingsRows.divider(0, composer)
                    // Only the third row gets a detail string (fifth, which may be null). Its
                    // final argument is 8, while the first two rows use 12.
                    SettingsRows.row(G4.c_2.K(), Z2.b_2.c0(2131756263, composer), fifth as String?, null, fourth as D3.a_2<Unit>,
                            composer, 0, 8)
                    SettingsRows.divider(0, composer)
                    RuntimeCards.footer(first as D3.a_2<Unit>, composer, 0)
                }
            }
            4 -> {
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // isCodeMethod is true only when an authorization exists and its method equals
                    // "code". A null authorization falls through to the provider-selection check.
                    val authorization = first as ProviderAuthAuthorization?
                    val isCodeMethod = (if (authorization != null) authorization.method else null) == "code"
                    val dialogState = third as ProviderAuthDialogState
                    if (isCodeMethod) {
                        composer.Z(729957743)
                        val codeState = fifth as R.X_2<String>
                        // Submitting is allowed only when L3.r_2.n0 returns false for the current
                        // code value and dialogState.submitting is false. While a submission is
                        // running, the button stays disabled whatever the code is.
                        val canSubmit = !L3.r_2.n0(codeState.value) && !dialogState.submitting
                        composer.Z(-946280760)
                        val onSubmitCode = fourth as D3.c_2<*, *>
                        // The submit callback is cached in the slot read by composer.O(). It is
                        // rebuilt when composer.g reports a change for onSubmitCode or codeState,
                        // or when the slot still holds R.m_2.a. Otherwise the earlier
                        // StateCallbackAction instance is reused on each pass.
                        val changed = composer.g(onSubmitCode) or composer.g(codeState)
                        var submitAction = composer.O()
                        if (changed || submitAction === empty) {
                            submitAction = StateCallbackAction(onSubmitCode, codeState, 2)
                            composer.j0(submitAction)
                        }
                        val onSubmit = submitAction as D3.a_2<Unit>
                        composer.q(false)
                        O.Q2_2.b(onSubmit, null, canSubmit, null, null, null, null, null, null, ProviderAuthContents.submitLabel,
                                composer, 805306368, 506)
                        composer.q(false)
                    } else if (authorization != null) {
                        // An authorization whose method is not "code" shows no button in this
                        // slot; only the matching Z and q calls run.
                        composer.Z(-946274924)
                        composer.q(false)
                    } else if (dialogState.selectedProvider != null) {
                        composer.Z(730330425)
                        val canContinue: Boolean
                        // canContinue needs a selected method and no submission running. An "api"
                        // method also needs an API key for which L3.r_2.n0 returns false. If
                        // selectedMethod() returns null even though a method counts as selected,
                        // its type is treated as not "api", so only the submitting flag decides.
                        if (dialogState.hasMethodSelected()) {
                            val method: ProviderAuthMethod? = dialogState.selectedMethod()
                            if (((if (method != null) method.type else null) != "api"
                                            || !L3.r_2.n0(dialogState.apiKey)) && !dialogState.submitting) {
                                canContinue = true
                            } else {
                                canContinue = false
                            }
                        } else {
                            canContinue = false
                        }
                        val continueLabel = ProviderAuthContents.continueLabel
                        O.Q2_2.b(second as D3.a_2<Unit>, null, canContinue, null, null, null, null, null, null, continueLabel,
                                composer, 805306368, 506)
                        composer.q(false)
                    } else {
                        composer.Z(730737362)
                        composer.q(false)
                    }
                }
            }
            5 -> {
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Variant 5 lays out a column with Spacing.contentPadding around it and
                    // Spacing.itemSpacing between items. It holds a title, a q5.a block containing
                    // the copyable text, a row with a waiting message, and an optional open
                    // button.
                    val padded = androidx.compose.foundation.layout.a_2.j(modifier, Spacing.contentPadding)
                    val columnPolicy = y.u_2.a(y.m_2.g(Spacing.itemSpacing), d0.b_2.t, composer, 6)
                    val keyHash = composer.P
                    val localMap = composer.n()
                    val materialized = d0.a_2.d(composer, padded)
                    val nodeFactory = C0.j.b
                    val hasApplier = composer.a is R.e_2<*>
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    val setMeasurePolicy = C0.j.f
                    R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    val setLocalMap = C0.j.e
                    R.d_2.c0(setLocalMap, composer, localMap)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != keyHash) {
                        T1.a_2.y(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, materialized)
                    val title = Z2.b_2.c0(2131755550, composer)
                    val typographyLocal = K6.a
                    b6.b(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            (composer.l(typographyLocal) as J6).k, composer, 0, 0, 65534)
                    val fullWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val shape = AppShapes.card
                    val colorLocal = O.D0_2.a
                    val surfaceColor = (composer.l(colorLocal) as O.B0_2).p
                    val context = third as Context
                    val clipboard = first as D0.x0_2
                    val text = second as String
                    // clipboard, text and context are handed together to CopyableTextContent. This
                    // branch does nothing else with them, so any copy behaviour lives in that
                    // class.
                    q5.a(fullWidth, shape, surfaceColor, 0L, 0.0f, 0.0f, null,
                            Z.g_2.b(-1898023447, CopyableTextContent(clipboard, text, context), composer), composer,
                            12582966, 120)
                    // This row uses the same O.d4_2.a element and 16f size as the
                    // transient-connection row in variant 0. Here the string beside it uses body
                    // style l.
                    val centerVertically = d0.b_2.r
                    val rowPolicy = y.f0_2.b(y.m_2.g(10f), centerVertically, composer, 54)
                    val rowKeyHash = composer.P
                    val rowLocalMap = composer.n()
                    val rowModifier = d0.a_2.d(composer, modifier)
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                    R.d_2.c0(setLocalMap, composer, rowLocalMap)
                    if (composer.O || composer.O() != rowKeyHash) {
                        T1.a_2.y(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, rowModifier)
                    O.d4_2.a(androidx.compose.foundation.layout.c_2.n(modifier, 16f), 0L, 2f, 0L, 0, composer, 390, 26)
                    val waitingText = Z2.b_2.c0(2131755575, composer)
                    val bodyStyle = (composer.l(typographyLocal) as J6).l
                    b6.b(waitingText, null, (composer.l(colorLocal) as O.B0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                            0, 0, null, bodyStyle, composer, 0, 0, 65530)
                    // q(true) closes the waiting row. The column stays open until the final
                    // q(true), so the optional button below is added to the column and not to the
                    // row.
                    composer.q(true)
                    // Z(1193223899) is matched by the q(false) just before the column closes,
                    // whether or not url is null. The inner Z(-67356098) is opened and closed only
                    // inside the url check.
                    composer.Z(1193223899)
                    val url = fifth as String?
                    if (url != null) {
                        composer.Z(-67356098)
                        val onOpen = fourth as D3.c_2<*, *>
                        val changed = composer.g(onOpen) or composer.g(url)
                        var openAction = composer.O()
                        // The open callback is rebuilt when onOpen or url changes, or when the
                        // slot holds R.m_2.a. ValueCallbackAction receives 2, url and onOpen in
                        // that order.
                        if (changed || openAction === empty) {
                            openAction = ValueCallbackAction(2, url, onOpen)
                            composer.j0(openAction)
                        }
                        val onClick = openAction as D3.a_2<Unit>
                        composer.q(false)
                        O.Q2_2.b(onClick, androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), false, null, null, null,
                                null, null, null, DeviceLinkContents.openLabel, composer, 805306416, 508)
                    }
                    composer.q(false)
                    composer.q(true)
                }
            }
            else -> {
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // The agent-entry row spans the full width with 12f spacing and is centred
                    // vertically. It holds the icon, a column weighted to take the remaining
                    // width, then a chip or remote action, then an optional profile action.
                    val fullWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val centerVertically = d0.b_2.r
                    val rowPolicy = y.f0_2.b(y.m_2.g(12f), centerVertically, composer, 54)
                    val keyHash = composer.P
                    val localMap = composer.n()
                    val materialized = d0.a_2.d(composer, fullWidth)
                    val nodeFactory = C0.j.b
                    val hasApplier = composer.a is R.e_2<*>
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    val setMeasurePolicy = C0.j.f
                    R.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                    val setLocalMap = C0.j.e
                    R.d_2.c0(setLocalMap, composer, localMap)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != keyHash) {
                        T1.a_2.y(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, materialized)
                    // first must be a non-null AgentEntry. The icon comes from
                    // AgentIcons.iconFor(entry.agentKind), which gets the kind even when it is
                    // null.
                    val entry = first as AgentEntry
                    val icon = U2.h_2.B(AgentIcons.iconFor(entry.agentKind), composer)
                    val iconDescription = Z2.b_2.c0(2131755241, composer)
                    val colorLocal = O.D0_2.a
                    O.E2_2.a(icon, iconDescription, null, (composer.l(colorLocal) as O.B0_2).a, composer, 0, 4)
                    // The weight is the constant 1.0, so this check always passes. The weight then
                    // goes through F3.a_2.t with Float.MAX_VALUE before being used.
                    if (!(1.0f > 0.0)) {
                        val message = "invalid weight 1.0; must be greater than zero".toString()
                        throw IllegalArgumentException(message)
                    }
                    val weight = F3.a_2.t(1.0f, Float.MAX_VALUE)
                    // LayoutWeightElement gets fill set to true, so the inner column is laid out
                    // across all the width it is given.
                    val element = LayoutWeightElement(weight, true)
                    val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocalMap = composer.n()
                    val columnModifier = d0.a_2.d(composer, element)
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    R.d_2.c0(setLocalMap, composer, columnLocalMap)
                    if (composer.O || composer.O() != columnKeyHash) {
                        T1.a_2.y(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, columnModifier)
                    // When agentKind is null, the title is the entry's own name. Otherwise it is a
                    // formatted resource wrapping the kind's label. The Z(846503237) group is
                    // closed on both paths, before or after the formatting.
                    composer.Z(846503237)
                    val agentKind = entry.agentKind
                    val title: String
                    if (agentKind == null) {
                        composer.q(false)
                        title = entry.name
                    } else {
                        title = Z2.b_2.d0(2131755673, arrayOf<Any?>(Z2.b_2.c0(agentKind.labelRes, composer)), composer)
                        composer.q(false)
                    }
                    b6.b(title, null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                            196608, 0, 131038)
                    // The fourth slot must be an AgentsUiState; only its runtimeStatus is used. A
                    // null third slot means there is no profile, which leaves the starting detail
                    // null and hides the profile action.
                    val runtimeStatus = (fourth as AgentsUiState).runtimeStatus
                    val profile = third as ConnectionProfile?
                    var detail: String?
                    if (profile != null) {
                        detail = profile.baseUrl
                    } else {
                        detail = null
                    }
                    // The detail line starts as the profile's baseUrl and may be replaced. The
                    // three named kinds always replace it with AgentLabels.authLabel. Any other
                    // kind branches on the location ordinal: ordinal 1 uses the auth type, ordinal
                    // 0 uses the runtime status, and any other ordinal throws.
                    composer.Z(-1579738408)
                    val claudeCode = AgentId.CLAUDE_CODE
                    val location = entry.location
                    val auth = entry.auth
                    // Each named kind passes its own pair of resource ids to
                    // AgentLabels.authLabel. CODEX and ANTIGRAVITY share the second id,
                    // 2131756010, which is also the id used for RuntimeIdle below.
                    if (agentKind == claudeCode) {
                        composer.Z(2132354156)
                        detail = AgentLabels.authLabel(auth, 2131755357, 2131755374, composer)
                        composer.q(false)
                    } else if (agentKind == AgentId.CODEX) {
                        composer.Z(2132517836)
                        detail = AgentLabels.authLabel(auth, 2131755395, 2131756010, composer)
                        composer.q(false)
                    } else if (agentKind == AgentId.ANTIGRAVITY) {
                        composer.Z(2132699000)
                        detail = AgentLabels.authLabel(auth, 2131755118, 2131756010, composer)
                        composer.q(false)
                    } else {
                        composer.Z(2133235734)
                        val ordinal = location.ordinal
                        // The check goes by ordinal, so reordering the location enum changes which
                        // branch runs. The throw at T1.a_2.f is reached for any ordinal above 1.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                throw T1.a_2.f(207361692, composer, false)
                            }
                            composer.Z(2133275414)
                            if (auth is NamedAuth) {
                                composer.Z(207365105)
                                val authName = auth.name
                                if (detail == null) {
                                    detail = ""
                                }
                                detail = Z2.b_2.d0(2131755413, arrayOf<Any?>(authName, detail), composer)
                                composer.q(false)
                            } else if (auth == HostOnlyAuth) {
                                composer.Z(207369304)
                                if (detail == null) {
                                    detail = ""
                                }
                                detail = Z2.b_2.d0(2131755416, arrayOf<Any?>(detail), composer)
                                composer.q(false)
                            } else if (auth is DescribedAuth) {
                                // DescribedAuth and CustomAuth ignore the baseUrl completely.
                                // PlainAuth keeps it as it is, turning null into an empty string.
                                // Any auth type not listed here throws.
                                composer.Z(207372678)
                                detail = AgentLabels.detailText(auth.detail, composer)
                                composer.q(false)
                            } else if (auth is CustomAuth) {
                                composer.Z(207376035)
                                composer.q(false)
                                detail = auth.label
                            } else {
                                if (auth != PlainAuth) {
                                    throw T1.a_2.f(207362668, composer, false)
                                }
                                composer.Z(207378150)
                                composer.q(false)
                                if (detail == null) {
                                    detail = ""
                                }
                            }
                            composer.q(false)
                        } else {
                            composer.Z(2133867576)
                            // This runtime branch is reached only for kinds other than the three
                            // named ones, at location ordinal 0. Idle uses a fixed string.
                            // Starting, Running, Failed, Stopped and Outdated each put their
                            // detail into their own resource.
                            if (runtimeStatus == RuntimeIdle) {
                                detail = T1.a_2.n(composer, 207383090, 2131756010, composer, false)
                            } else if (runtimeStatus is RuntimeStarting) {
                                composer.Z(207386620)
                                detail = Z2.b_2.d0(2131756150, arrayOf<Any?>(runtimeStatus.detail), composer)
                                composer.q(false)
                            } else if (runtimeStatus is RuntimeRunning) {
                                composer.Z(207390404)
                                detail = Z2.b_2.d0(2131756223, arrayOf<Any?>(runtimeStatus.detail), composer)
                                composer.q(false)
                            } else if (runtimeStatus is RuntimeProgress) {
                                // The progress format receives three arguments in a fixed order:
                                // label, current, total. Example: label "download", current 3,
                                // total 10 gives the arguments ("download", 3, 10).
                                composer.Z(207395388)
                                val formatArgs = arrayOfNulls<Any?>(3)
                                formatArgs[0] = runtimeStatus.label
                                formatArgs[1] = runtimeStatus.current
                                formatArgs[2] = runtimeStatus.total
                                detail = Z2.b_2.d0(2131756341, formatArgs, composer)
                                composer.q(false)
                            } else if (runtimeStatus is RuntimeFailed) {
                                composer.Z(207405084)
                                detail = Z2.b_2.d0(2131755623, arrayOf<Any?>(runtimeStatus.detail), composer)
                                composer.q(false)
                            } else if (runtimeStatus is RuntimeStopped) {
                                composer.Z(207408760)
                                detail = Z2.b_2.d0(2131755922, arrayOf<Any?>(runtimeStatus.detail), composer)
                                composer.q(false)
                            } else if (runtimeStatus is RuntimeDescribed) {
                                composer.Z(207412324)
                                detail = AgentLabels.detailText(runtimeStatus.detail, composer)
                                composer.q(false)
                            } else {
                                // RuntimeOutdated is the last accepted status type. Any other
                                // status throws, so a new status type needs its own case here.
                                if (runtimeStatus !is RuntimeOutdated) {
                                    throw T1.a_2.f(207381770, composer, false)
                                }
                                composer.Z(207415542)
                                detail = Z2.b_2.d0(2131756331, arrayOf<Any?>(runtimeStatus.detail), composer)
                                composer.q(false)
                            }
                            composer.q(false)
                        }
                        composer.q(false)
                    }
                    composer.q(false)
                    // The detail line uses body style l and colour s. It is shown even when detail
                    // is still null, which can happen at ordinal 1 only through CustomAuth, since
                    // the other auth cases never leave it null.
                    val bodyStyle = (composer.l(K6.a) as J6).l
                    b6.b(detail, null, (composer.l(colorLocal) as O.B0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                            0, 0, null, bodyStyle, composer, 0, 0, 65530)
                    // This closes the weighted column. The chip, the remote action and the profile
                    // action after it are all placed in the outer row.
                    composer.q(true)
                    // entry.current takes precedence over location. A current remote entry shows
                    // only the chip and never the remote action button.
                    if (entry.current) {
                        composer.Z(2075214994)
                        StatusChips.chip(Z2.b_2.c0(2131755606, composer), true, null, composer, 48)
                        composer.q(false)
                    } else if (location == ProviderLocation.REMOTE) {
                        composer.Z(2075379604)
                        composer.Z(1036780566)
                        val onEntryAction = second as D3.c_2<*, *>
                        // The remote action is cached on onEntryAction, checked through
                        // composer.g, and on entry, checked through composer.i. A change in either
                        // one builds a new AgentEntryAction with the marker 1.
                        val changed = composer.g(onEntryAction) or composer.i(entry)
                        var entryAction = composer.O()
                        if (changed || entryAction === empty) {
                            entryAction = AgentEntryAction(onEntryAction, entry, 1)
                            composer.j0(entryAction)
                        }
                        val onClick = entryAction as D3.a_2<Unit>
                        composer.q(false)
                        O.Q2_2.l(onClick, null, false, null, null, null, null, null, null, AgentContents.remoteActionLabel, composer,
                                805306368, 510)
                        composer.q(false)
                    } else {
                        composer.Z(2075523754)
                        composer.q(false)
                    }
                    composer.Z(1036784815)
                    // The profile action is cached on the profile alone. The state in fifth is
                    // read only when the action is rebuilt, so only a profile change or R.m_2.a in
                    // the slot picks up a new state.
                    if (profile != null) {
                        composer.Z(1036787053)
                        val profileChanged = composer.g(profile)
                        var profileAction = composer.O()
                        if (profileChanged || profileAction === empty) {
                            val profileState = fifth as R.X_2<*>
                            profileAction = EditProfileAction(profile, profileState, 0)
                            composer.j0(profileAction)
                        }
                        val onProfileClick = profileAction as D3.a_2<Unit>
                        composer.q(false)
                        O.Q2_2.h(onProfileClick, null, false, null, null, AgentContents.profileActionLabel, composer, 196608, 30)
                    }
                    // The first q(false) closes the Z(1036784815) group, whether or not a profile
                    // existed. The final q(true) then closes the outer row.
                    composer.q(false)
                    composer.q(true)
                }
            }
        }
        // The same q3.y_2.a value is returned whatever the variant and whichever path was taken.
        return unit
    }
}
