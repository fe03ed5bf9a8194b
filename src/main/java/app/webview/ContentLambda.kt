/*
 * Renders one of six Compose layouts from a single invoke entry point, chosen by switchId: three
 * display toggles, an update-check panel, a three-field form, a scaffold with title and speech
 * content, a name, URL, user and password form with a save button, and a text-field row with a
 * placeholder. The constructors only fill five untyped slots. Each branch of invoke casts those
 * slots to the types it needs, so state, callback, action and context mean different things in
 * each branch. Every branch first runs the same skip test on changed, otherwise emits its nodes
 * and child calls in a fixed order through the composer, and always returns q3.y_2.a.
 */
package app.webview

import D0.h1_2
import F.h0_2
import F.i0_2
import O.B0_2
import O.D0_2
import O.E2_2
import O.J6
import O.K6
import O.Q2_2
import O.R3_2
import O.b6
import O.d4_2
import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import app.chat.DeferredAction
import app.chat.StateButtonContent
import app.chat.StatusContent
import app.chat.StringRes
import app.components.TextContent
import app.compose.ComposerOutlines
import app.launch.ActivityHelper
import app.runtime.AppIcons
import app.runtime.UpToDate
import app.runtime.UpdateAvailable
import app.shortcuts.ShortcutsManager
import app.theme.Dimensions
import app.ui.AppContext
import app.ui.AppKeys
import app.ui.StateUpdater
import app.ui2.Formatters
import app.ui2.SettingsFieldLabels
import app.ui2.StateData
import app.ui2.UpdateLambdas
import app.ui2.UpdateUiState

/**
 * Composable content lambdas for several screens; [switchId] selects which one is rendered.
 */
class ContentLambda : D3.e_2 {
    /**
     * Picks the branch of invoke. Values 0 to 4 have their own branch; any other value falls to
     * the last branch, which draws the text-field row.
     */
    val switchId: Int
    /**
     * state, callback, action and context are stored as Any? and cast with as inside invoke. A
     * caller that passes a value of the wrong type for its switchId gets a ClassCastException when
     * the content is invoked, not when it is constructed.
     */
    val state: Any?
    val callback: Any?
    val action: Any?
    val context: Any?

    constructor(switchId: Int, state: Any?, callback: Any?, context: Any?, action: q3.e_2?) {
        // Parameters map one to one onto the fields. action is declared q3.e_2? here but stored as
        // Any?, so what it must be is set by the cast in the branch that switchId selects.
        this.switchId = switchId
        this.state = state
        this.callback = callback
        this.action = action
        this.context = context
    }

    /**
     * Always selects the branch-3 scaffold. action carries the title String and context the Q0.z_2
     * handed to TitleContent, state is passed to the scaffold as its fourth argument, and callback
     * is the handler given to SpeechUiContent.
     */
    constructor(state: D3.f_2?, action: String?, context: Q0.z_2?, callback: D3.a_2?) {
        this.switchId = 3
        this.state = state
        this.action = action
        this.context = context
        this.callback = callback
    }

    /**
     * Fills the same five fields as the first constructor, with switchId moved to the last
     * position. The overloads differ only in parameter order, so argument order at the call site
     * decides which slot each value lands in.
     */
    constructor(callback: Any?, state: Any?, action: Any?, context: Any?, switchId: Int) {
        this.switchId = switchId
        this.callback = callback
        this.state = state
        this.action = action
        this.context = context
    }

    /**
     * composerArg must be an R.q_2 and changed a Number in every branch, or the casts throw. The
     * returned value is the same whether content was drawn or skipped.
     */
    override fun invoke(composerArg: Any?, changed: Any?): Any? {
        when (switchId) {
            0 -> {
                val composer = composerArg as R.q_2
                // This skip test is shared by all branches. Only when the lowest two bits of
                // changed equal 2 and composer.E() returns true does the branch call T() and draw
                // nothing. For example, changed = 6 gives 6 and 3 = 2, so the E() check decides.
                // changed = 7 gives 3, so the content is always drawn.
                if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // state and action are read through R.X_2.value, so each must hold a Boolean.
                    // They become the first and second arguments of DisplayOptions.
                    val copyButtonsVisible = (state as R.X_2).value as Boolean
                    val expandAll = (action as R.X_2).value as Boolean
                    composer.Z(-1945432271)
                    // Each of the three toggles is built only when the stored value equals the
                    // R.m_2.a sentinel, then stored with j0; otherwise the stored object is used
                    // as is. Creation depends only on the sentinel and is not keyed on
                    // toggleState.
                    var expandAllToggle = composer.O()
                    val empty = R.m_2.a
                    val toggleState = context as R.X_2
                    if (expandAllToggle === empty) {
                        // All three toggles wrap the same toggleState (context) and differ only in
                        // the integer passed to StateToggle: 0, 1 or 2. They are passed to
                        // DisplayOptions in that order, after callback.
                        expandAllToggle = StateToggle(toggleState, 0)
                        composer.j0(expandAllToggle)
                    }
                    val onToggleExpandAll = expandAllToggle as D3.a_2
                    var copyButtonsToggle = ComposerOutlines.startGroupRemembered(-1945430636, composer, false)
                    if (copyButtonsToggle === empty) {
                        copyButtonsToggle = StateToggle(toggleState, 1)
                        composer.j0(copyButtonsToggle)
                    }
                    val onToggleCopyButtons = copyButtonsToggle as D3.a_2
                    var themeToggle = ComposerOutlines.startGroupRemembered(-1945428943, composer, false)
                    if (themeToggle === empty) {
                        themeToggle = StateToggle(toggleState, 2)
                        composer.j0(themeToggle)
                    }
                    val onToggleTheme = themeToggle as D3.a_2
                    composer.q(false)
                    ActivityHelper.DisplayOptions(
                        copyButtonsVisible,
                        expandAll,
                        callback as D3.a_2,
                        onToggleExpandAll,
                        onToggleCopyButtons,
                        onToggleTheme,
                        composer,
                        224256
                    )
                }
                return q3.y_2.a
            }

            1 -> {
                val composer = composerArg as R.q_2
                if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Builds a full-width row holding the title and an optional indicator. The
                    // same node sequence is repeated for every row, column and box in this method.
                    // It first checks the applier type, then calls m(nodeConstructor) when
                    // composer.O is true and m0() otherwise. It then applies the measure policy,
                    // the locals, the key hash and the modifier, in that order.
                    val modifier = d0.n_2.b
                    val fillWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val centerVertically = d0.b_2.r
                    val rowPolicy = y.f0_2.b(y.m_2.g, centerVertically, composer, 54)
                    val keyHash = composer.P
                    val locals = composer.n()
                    val rowModifier = d0.a_2.d(composer, fillWidth)
                    val nodeConstructor = C0.j.b
                    val validApplier = composer.a is R.e_2
                    if (!validApplier) {
                        R.d_2.N()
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
                    R.d_2.c0(setLocals, composer, locals)
                    val setKeyHash = C0.j.g
                    // The key-hash setter runs only when composer.O is true or the value read back
                    // differs from keyHash, so an equal value is not set again.
                    if (composer.O || composer.O() != keyHash) {
                        ComposerOutlines.setCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, rowModifier)
                    val title = StringRes.stringResource(2131755835, composer)
                    val titleStyle = Q2_2.t(composer).h
                    val semiBold = Q0.z_2.n
                    b6.b(title, null, 0L, 0L, null, semiBold, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        titleStyle, composer, 196608, 0, 65502)
                    composer.Z(-242345304)
                    // state must be an UpdateUiState. Here uiState.busy only decides whether the
                    // 20f indicator is drawn; the button conditions below read busy again into a
                    // local.
                    val uiState = state as UpdateUiState
                    if (uiState.busy) {
                        d4_2.a(androidx.compose.foundation.layout.c_2.n(modifier, 20f), 0L, 2f, 0L, 0, composer,
                            390, 26)
                    }
                    composer.q(false)
                    // q(false) closes the Z(-242345304) group around the indicator, and q(true)
                    // then closes the title row. Everything after this is placed outside that row.
                    composer.q(true)
                    val spacing = Dimensions.sectionSpacing
                    y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, spacing, 1))
                    val busy = uiState.busy
                    // Exactly one of three status layouts is drawn. A null status shows a prompt
                    // and a check button. UpToDate shows an icon, the current version and a
                    // check-again button. UpdateAvailable shows release details and a download
                    // button. Any other status object throws.
                    val status = uiState.status
                    if (status == null) {
                        composer.Z(1131187082)
                        b6.b(StringRes.stringResource(2131755338, composer), null, Q2_2.r(composer).s, 0L, null, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
                        y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 5f, 1))
                        // The check button calls callback and is enabled only when the panel is
                        // neither busy nor downloading. For example, busy = false with
                        // isDownloading() true leaves it disabled.
                        val enabled = !busy && !uiState.isDownloading()
                        val buttonModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                        val checkLabel = UpdateLambdas.checkLabel
                        Q2_2.j(callback as D3.a_2, buttonModifier, enabled, null, null, null, null, null, null,
                            checkLabel, composer, 805306416, 504)
                        composer.q(false)
                    } else if (status is UpToDate) {
                        composer.Z(1131938429)
                        // The up-to-date line is a nested row spaced by Dimensions.itemSpacing,
                        // built with the same node sequence as the title row. The q(true) below
                        // closes it before the spacer and button are drawn.
                        val statusRowPolicy =
                            y.f0_2.b(y.m_2.g(Dimensions.itemSpacing), centerVertically, composer, 54)
                        val statusKeyHash = composer.P
                        val statusLocals = composer.n()
                        val statusModifier = d0.a_2.d(composer, modifier)
                        if (!validApplier) {
                            R.d_2.N()
                        }
                        composer.d0()
                        if (composer.O) {
                            composer.m(nodeConstructor)
                        } else {
                            composer.m0()
                        }
                        R.d_2.c0(setMeasurePolicy, composer, statusRowPolicy)
                        R.d_2.c0(setLocals, composer, statusLocals)
                        if (composer.O || composer.O() != statusKeyHash) {
                            ComposerOutlines.setCompositeKeyHash(statusKeyHash, composer, statusKeyHash, setKeyHash)
                        }
                        R.d_2.c0(setModifier, composer, statusModifier)
                        E2_2.b(AppIcons.upToDateIcon(), StringRes.stringResource(2131755274, composer), null,
                            Q2_2.r(composer).a, composer, 0, 4)
                        // status.version is the only format argument of this string. Q0.z_2.m is
                        // the same value used later for the notes heading and the downloaded-file
                        // heading.
                        b6.b(StringRes.formattedStringResource(2131756332, arrayOf<Any?>(status.version), composer),
                            null, 0L, 0L, null, Q0.z_2.m, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                            composer, 196608, 0, 131038)
                        composer.q(true)
                        y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, spacing, 1))
                        val enabled = !busy && !uiState.isDownloading()
                        val buttonModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                        val checkAgainLabel = UpdateLambdas.checkAgainLabel
                        Q2_2.j(callback as D3.a_2, buttonModifier, enabled, null, null, null, null, null, null,
                            checkAgainLabel, composer, 805306416, 504)
                        composer.q(false)
                    } else {
                        if (status !is UpdateAvailable) {
                            // The exception from unexpectedState propagates out of invoke. A
                            // status that is none of null, UpToDate or UpdateAvailable therefore
                            // ends this call with no button drawn.
                            throw ComposerOutlines.unexpectedState(-1903171268, composer, false)
                        }
                        composer.Z(1132988275)
                        val release = status.release
                        // Four times the asset size plus 64 MiB must be free.
                        val requiredSpace = release.asset.size * 4L + 67108864L
                        // Example: with a 100 MiB asset (104857600 bytes), requiredSpace is
                        // 419430400 + 67108864 = 486539264 bytes (464 MiB). Free space of exactly
                        // that many bytes still counts as enough, because the test is >=.
                        val freeSpace = uiState.freeSpace
                        val enoughSpace = freeSpace >= requiredSpace
                        b6.b(StringRes.formattedStringResource(2131756333, arrayOf<Any?>(release.name), composer),
                            null, 0L, 0L, null, semiBold, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            Q2_2.t(composer).i, composer, 196608, 0, 65502)
                        y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 3f, 1))
                        // The three info rows show the version, the formatted asset size and the
                        // formatted requiredSpace. The user therefore sees the same byte figure
                        // that gates the download button.
                        ActivityHelper.InfoRow(StringRes.stringResource(2131755434, composer), status.version,
                            composer, 0)
                        ActivityHelper.InfoRow(StringRes.stringResource(2131755478, composer),
                            Formatters.formatSize(release.asset.size), composer, 0)
                        ActivityHelper.InfoRow(StringRes.stringResource(2131755955, composer),
                            Formatters.formatSize(requiredSpace), composer, 0)
                        composer.Z(-1903090397)
                        // When space is short, the message formats freeSpace itself, not the
                        // shortfall. The q(false) after the if runs on both paths, so the
                        // Z(-1903090397) group is closed whether or not the warning appears.
                        if (!enoughSpace) {
                            b6.b(StringRes.formattedStringResource(2131755624,
                                arrayOf<Any?>(Formatters.formatSize(freeSpace)), composer), null,
                                Q2_2.r(composer).w, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                Q2_2.t(composer).l, composer, 0, 0, 65530)
                        }
                        composer.q(false)
                        composer.Z(-1903079336)
                        // The notes heading and body are drawn only when L3.r_2.n0 returns false
                        // for release.notes. As with the space warning, the closing q(false) sits
                        // outside the if.
                        if (!L3.r_2.n0(release.notes)) {
                            y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 5f, 1))
                            b6.b(StringRes.stringResource(2131755930, composer), null, 0L, 0L, null, Q0.z_2.m, null,
                                0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196608, 0, 131038)
                            val notesColor = Q2_2.r(composer).s
                            val notesStyle = Q2_2.t(composer).l
                            b6.b(release.notes, null, notesColor, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                                0, 0, null, notesStyle, composer, 0, 0, 65530)
                        }
                        composer.q(false)
                        y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 6f, 1))
                        // The download button calls action and needs all three conditions: not
                        // downloading, not busy, and enoughSpace. Its label is StatusContent(6,
                        // status), wrapped by Z.g_2.b under its own key.
                        val enabled = !uiState.isDownloading() && !busy && enoughSpace
                        val buttonModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                        val downloadContent = Z.g_2.b(-490273636, StatusContent(6, status), composer)
                        Q2_2.b(action as D3.a_2, buttonModifier, enabled, null, null, null, null, null, null,
                            downloadContent, composer, 805306416, 504)
                        composer.q(false)
                    }
                    composer.Z(-1903044256)
                    // errorMessage is drawn below whichever status layout ran, in addition to it,
                    // not in place of it.
                    val errorMessage = uiState.errorMessage
                    if (errorMessage != null) {
                        y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, spacing, 1))
                        b6.b(errorMessage, null, Q2_2.r(composer).w, 0L, null, null, null, 0L, null, null, 0L, 0,
                            false, 0, 0, null, Q2_2.t(composer).l, composer, 0, 0, 65530)
                    }
                    composer.q(false)
                    // This section does not depend on status. Any non-null downloadedFile adds two
                    // 7f spacers around a divider, a heading, a line formatted with the file as
                    // its only argument, and a button.
                    val downloadedFile = uiState.downloadedFile
                    if (downloadedFile != null) {
                        val dividerSpacing = 7f
                        y.e_2.b(composer,
                            androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, dividerSpacing, 1))
                        Q2_2.g(null, 0.0f, 0L, composer, 0, 7)
                        y.e_2.b(composer,
                            androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, dividerSpacing, 1))
                        val heading = StringRes.stringResource(2131755857, composer)
                        val medium = Q0.z_2.m
                        val fileArgs = arrayOfNulls<Any>(1)
                        fileArgs[0] = downloadedFile
                        b6.b(heading, null, 0L, 0L, null, medium, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            null, composer, 196608, 0, 131038)
                        b6.b(StringRes.formattedStringResource(2131755957, fileArgs, composer), null,
                            Q2_2.r(composer).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                            composer, 0, 0, 131066)
                        y.e_2.b(composer, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, spacing, 1))
                        // The file button calls context, not callback or action. It is disabled
                        // while isDownloading() is true but, unlike the other buttons, ignores
                        // busy.
                        val enabled = !uiState.isDownloading()
                        val buttonModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                        val fileContent = Z.g_2.b(-1613073148, TextContent(downloadedFile, 5), composer)
                        Q2_2.j(context as D3.a_2, buttonModifier, enabled, null, null, null, null, null, null,
                            fileContent, composer, 805306416, 504)
                    }
                }
                return q3.y_2.a
            }

            2 -> {
                val composer = composerArg as R.q_2
                if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Lays out a column with 10f spacing holding three text fields and two text
                    // lines. callback must be a StateData, and state, action and context must each
                    // be a D3.c_2.
                    val arrangement = y.m_2.g(10f)
                    val modifier = d0.n_2.b
                    val columnPolicy = y.u_2.a(arrangement, d0.b_2.t, composer, 6)
                    val keyHash = composer.P
                    val locals = composer.n()
                    val columnModifier = d0.a_2.d(composer, modifier)
                    val nodeConstructor = C0.j.b
                    if (composer.a !is R.e_2) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, columnPolicy)
                    R.d_2.c0(C0.j.e, composer, locals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != keyHash) {
                        ComposerOutlines.setCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, columnModifier)
                    // The fields receive firstValue, secondValue and thirdValue in that order,
                    // paired with state, action and context respectively. Those handlers are
                    // passed straight through and are not remembered here.
                    val formState = callback as StateData
                    val firstValue = formState.firstValue
                    val firstModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val firstLabel = SettingsFieldLabels.firstLabel
                    R3_2.b(firstValue, state as D3.c_2, firstModifier, false, false, null, firstLabel, null, null,
                        null, null, null, null, false, null, null, null, true, 0, 0, null, null, null, composer,
                        1573248, 12582912, 0, 8257464)
                    val secondModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val secondLabel = SettingsFieldLabels.secondLabel
                    R3_2.b(formState.secondValue, action as D3.c_2, secondModifier, false, false, null, secondLabel,
                        null, null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, null,
                        composer, 1573248, 12582912, 0, 8257464)
                    val thirdModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val thirdLabel = SettingsFieldLabels.thirdLabel
                    R3_2.b(formState.thirdValue, context as D3.c_2, thirdModifier, false, false, null, thirdLabel,
                        null, null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, null,
                        composer, 1573248, 12582912, 0, 8257464)
                    // The hint and the warning read typography from K6.a and colors from D0_2.a
                    // through composer.l. Both use style field l; the hint uses color field s and
                    // the warning color field w.
                    val hint = StringRes.stringResource(2131755738, composer)
                    val typographyLocal = K6.a
                    val hintStyle = (composer.l(typographyLocal) as J6).l
                    val colorsLocal = D0_2.a
                    b6.b(hint, null, (composer.l(colorsLocal) as B0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, hintStyle, composer, 0, 0, 65530)
                    val warning = StringRes.stringResource(2131755961, composer)
                    val warningStyle = (composer.l(typographyLocal) as J6).l
                    b6.b(warning, null, (composer.l(colorsLocal) as B0_2).w, 0L, null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, warningStyle, composer, 0, 0, 65530)
                    // q(true) closes the column node opened above, after the last text line.
                    composer.q(true)
                }
                return q3.y_2.a
            }

            3 -> {
                val composer = composerArg as R.q_2
                if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // The whole layout is delegated to O.C_2.c. The first slot is TitleContent
                    // built from action (a String) and context (a Q0.z_2). The third slot is
                    // SpeechUiContent bound to callback. state is passed as the fourth argument.
                    O.C_2.c(
                        Z.g_2.b(1730673736, TitleContent(action as String, 6, context as Q0.z_2), composer),
                        null,
                        Z.g_2.b(1194759686, SpeechUiContent(17, callback as D3.a_2), composer),
                        state as D3.f_2,
                        0.0f,
                        null,
                        null,
                        composer,
                        390,
                        242
                    )
                }
                return q3.y_2.a
            }

            4 -> {
                val composer = composerArg as R.q_2
                if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Builds a full-width column with 10f spacing holding four fields and a save
                    // button. state must be an R.X_2 whose value is an AppContext. Each field
                    // re-reads formState.value rather than keeping one snapshot.
                    val modifier = d0.n_2.b
                    val fillWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val columnPolicy = y.u_2.a(y.m_2.g(10f), d0.b_2.t, composer, 6)
                    val keyHash = composer.P
                    val locals = composer.n()
                    val columnModifier = d0.a_2.d(composer, fillWidth)
                    val nodeConstructor = C0.j.b
                    if (composer.a !is R.e_2) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, columnPolicy)
                    R.d_2.c0(C0.j.e, composer, locals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != keyHash) {
                        ComposerOutlines.setCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, columnModifier)
                    val formState = state as R.X_2
                    val name = (formState.value as AppContext).name
                    val nameModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    composer.Z(792751906)
                    // Each field updater is rebuilt when composer.g(formState) reports a change or
                    // when only the sentinel is stored. The updaters are FailureMessage with 27,
                    // 28 and 29 and StateUpdater with 0. Each goes to the field at the same
                    // position: name, URL, user and password.
                    val nameStateChanged = composer.g(formState)
                    var nameUpdater = composer.O()
                    val empty = R.m_2.a
                    if (nameStateChanged || nameUpdater === empty) {
                        nameUpdater = FailureMessage(formState, 27)
                        composer.j0(nameUpdater)
                    }
                    val onNameChange = nameUpdater as D3.c_2
                    composer.q(false)
                    R3_2.b(name, onNameChange, nameModifier, false, false, null, AppKeys.nameLabel, null, null, null,
                        null, null, null, false, null, null, null, true, 0, 0, null, null, null, composer, 1573248,
                        12582912, 0, 8257464)
                    val url = (formState.value as AppContext).url
                    val urlKeyboardOptions = i0_2(null, 5, 0, 123)
                    val urlModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val urlInvalid: Boolean
                    // A URL is flagged only when L3.r_2.n0 returns false for it and parsedUrl()
                    // yields null. In that case urlInvalid is true and urlError is
                    // AppKeys.urlError. Otherwise both are off, so a URL for which n0 returns true
                    // is never flagged.
                    if (!L3.r_2.n0((formState.value as AppContext).url)) {
                        val parsedUrl = (formState.value as AppContext).parsedUrl()
                        urlInvalid = (parsedUrl?.toString()) == null
                    } else {
                        urlInvalid = false
                    }
                    val urlError: Z.b_2?
                    if (!L3.r_2.n0((formState.value as AppContext).url)) {
                        val parsedUrl = (formState.value as AppContext).parsedUrl()
                        urlError = if ((parsedUrl?.toString()) == null) AppKeys.urlError else null
                    } else {
                        urlError = null
                    }
                    composer.Z(792764133)
                    val urlStateChanged = composer.g(formState)
                    var urlUpdater = composer.O()
                    if (urlStateChanged || urlUpdater === empty) {
                        urlUpdater = FailureMessage(formState, 28)
                        composer.j0(urlUpdater)
                    }
                    val onUrlChange = urlUpdater as D3.c_2
                    composer.q(false)
                    // Unlike the other fields, the URL field also gets a placeholder, an icon,
                    // urlError, urlInvalid and the keyboard options built from i0_2(null, 5, 0,
                    // 123).
                    R3_2.b(url, onUrlChange, urlModifier, false, false, null, AppKeys.urlLabel,
                        AppKeys.urlPlaceholder, AppKeys.urlIcon, null, null, null, urlError, urlInvalid, null,
                        urlKeyboardOptions, null, true, 0, 0, null, null, null, composer, 114819456, 12779520, 0,
                        8212024)
                    val user = (formState.value as AppContext).user
                    val userModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    composer.Z(792797531)
                    val userStateChanged = composer.g(formState)
                    var userUpdater = composer.O()
                    if (userStateChanged || userUpdater === empty) {
                        userUpdater = FailureMessage(formState, 29)
                        composer.j0(userUpdater)
                    }
                    val onUserChange = userUpdater as D3.c_2
                    composer.q(false)
                    R3_2.b(user, onUserChange, userModifier, false, false, null, AppKeys.userLabel, null, null, null,
                        null, null, null, false, null, null, null, true, 0, 0, null, null, null, composer, 1573248,
                        12582912, 0, 8257464)
                    val password = (formState.value as AppContext).password
                    // A new R0.u_2 is created on every pass. It is passed as the password field's
                    // transformation argument, alongside AppKeys.passwordIcon.
                    val passwordTransformation = R0.u_2()
                    val passwordModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    composer.Z(792808358)
                    val passwordStateChanged = composer.g(formState)
                    var passwordUpdater = composer.O()
                    if (passwordStateChanged || passwordUpdater === empty) {
                        passwordUpdater = StateUpdater(formState, 0)
                        composer.j0(passwordUpdater)
                    }
                    val onPasswordChange = passwordUpdater as D3.c_2
                    composer.q(false)
                    R3_2.b(password, onPasswordChange, passwordModifier, false, false, null, AppKeys.passwordLabel,
                        null, AppKeys.passwordIcon, null, null, null, null, false, passwordTransformation, null, null,
                        true, 0, 0, null, null, null, composer, 102236544, 12582912, 0, 8240824)
                    // Save is enabled only when isValid() is true and saving is false. For
                    // example, a valid form with saving = true keeps the button disabled.
                    val canSave = (formState.value as AppContext).isValid() && !(formState.value as AppContext).saving
                    val buttonModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    composer.Z(792837408)
                    val scope = callback as O3.B_2
                    // The change checks are joined with or, which evaluates both sides. So
                    // i(scope), g(formState), i(onSaved) and i(appContext) all run on every pass,
                    // and any one of them reporting a change rebuilds the DeferredAction.
                    val scopeChanged = composer.i(scope) or composer.g(formState)
                    val onSaved = action as D3.e_2
                    val onSavedChanged = scopeChanged or composer.i(onSaved)
                    val appContext = context as Context
                    val anyChanged = onSavedChanged or composer.i(appContext)
                    var saveAction = composer.O()
                    if (anyChanged || saveAction === empty) {
                        // callback is cast again, to T3.c_2, so it must satisfy both O3.B_2 and
                        // T3.c_2. The action captures the scope, onSaved, formState and the
                        // Android Context.
                        saveAction = DeferredAction(scope as T3.c_2, onSaved, formState, appContext)
                        composer.j0(saveAction)
                    }
                    val onSave = saveAction as D3.a_2
                    composer.q(false)
                    Q2_2.j(onSave, buttonModifier, canSave, null, null, null, null, null, null,
                        Z.g_2.b(1287313612, StateButtonContent(formState, 5), composer), composer, 805306416, 504)
                    composer.q(true)
                }
                return q3.y_2.a
            }

            else -> {
                val composer = composerArg as R.q_2
                if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val modifier = d0.n_2.b
                    val fillElement = androidx.compose.foundation.layout.c_2.c
                    // In this default branch, callback is the current text, state the placeholder
                    // String, action an h1_2 and context the D3.c_2 edit handler. All four casts
                    // must hold.
                    val query = callback as String
                    // The row's third padding argument is 12f when query is empty and 48f
                    // otherwise, so the inset changes as soon as the first character is typed.
                    val rowModifier = androidx.compose.foundation.layout.a_2.n(fillElement, 14f, 0.0f,
                        if (query.length == 0) 12f else 48f, 0.0f, 10)
                    val centerVertically = d0.b_2.r
                    val rowPolicy = y.f0_2.b(y.m_2.g(8f), centerVertically, composer, 54)
                    val keyHash = composer.P
                    val locals = composer.n()
                    val materializedRow = d0.a_2.d(composer, rowModifier)
                    val nodeConstructor = C0.j.b
                    val validApplier = composer.a is R.e_2
                    if (!validApplier) {
                        R.d_2.N()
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
                    R.d_2.c0(setLocals, composer, locals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != keyHash) {
                        ComposerOutlines.setCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, materializedRow)
                    val icon = u0.c_2.H()
                    val colorsLocal = D0_2.a
                    val iconTint = (composer.l(colorsLocal) as B0_2).s
                    E2_2.b(icon, null, androidx.compose.foundation.layout.c_2.n(modifier, 18f), iconTint, composer,
                        432, 0)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero".toString())
                    }
                    // The box gets a LayoutWeightElement with F3.a_2.t(1.0f, Float.MAX_VALUE) as
                    // its weight and fill set to true. The box therefore takes the row width left
                    // beside the 18f icon.
                    val weightElement = LayoutWeightElement(F3.a_2.t(1.0f, Float.MAX_VALUE), true)
                    val boxPolicy = y.q_2.e(d0.b_2.k, false)
                    val boxKeyHash = composer.P
                    val boxLocals = composer.n()
                    val boxModifier = d0.a_2.d(composer, weightElement)
                    if (!validApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, boxPolicy)
                    R.d_2.c0(setLocals, composer, boxLocals)
                    if (composer.O || composer.O() != boxKeyHash) {
                        ComposerOutlines.setCompositeKeyHash(boxKeyHash, composer, boxKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, boxModifier)
                    composer.Z(-1229658700)
                    // Placeholder shown while the field is empty.
                    if (query.length == 0) {
                        val placeholderStyle = (composer.l(K6.a) as J6).k
                        val placeholderColor = (composer.l(colorsLocal) as B0_2).s
                        // The placeholder text is state, drawn in the same weighted box as the
                        // field and before it. It appears only while query is empty.
                        b6.b(state as String, null, placeholderColor, 0L, null, null, null, 0L, null, null, 0L, 2,
                            false, 1, 0, null, placeholderStyle, composer, 0, 3120, 55290)
                    }
                    composer.q(false)
                    val fieldModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val textStyle = L0.M.a((composer.l(K6.a) as J6).k, (composer.l(colorsLocal) as B0_2).q, 0L, null,
                        null, 0L, 0, 0, 0L, null, null, 16777214)
                    val cursorBrush = k0.O_2((composer.l(colorsLocal) as B0_2).a)
                    val keyboardOptions = i0_2(null, 0, 3, 119)
                    composer.Z(-1229624220)
                    // The done handler is ShortcutsManager(22, controller). It is rebuilt only
                    // when composer.g(controller) reports a change or only the sentinel is stored,
                    // and h0_2 wraps it as the first keyboard action.
                    val controller = action as h1_2
                    val controllerChanged = composer.g(controller)
                    var doneAction = composer.O()
                    if (controllerChanged || doneAction === R.m_2.a) {
                        doneAction = ShortcutsManager(22, controller)
                        composer.j0(doneAction)
                    }
                    val onDone = doneAction as D3.c_2
                    composer.q(false)
                    val keyboardActions = h0_2(onDone, null, 47)
                    // The field shows query and reports edits through context. Its text style
                    // copies K6.a style k with D0_2.a color q, and the cursor brush is built from
                    // color a.
                    F.j.b(query, context as D3.c_2, fieldModifier, false, false, textStyle, keyboardOptions,
                        keyboardActions, true, 0, 0, null, null, null, cursorBrush, null, composer, 102236544, 0,
                        48664)
                    // The two q(true) calls close the weighted box first and then the outer row.
                    composer.q(true)
                    composer.q(true)
                }
                return q3.y_2.a
            }
        }
    }
}
