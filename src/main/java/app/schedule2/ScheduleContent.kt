/*
 * Draws one of two Compose screens from a single three-argument lambda. Variant 0 lays out a
 * scrolling schedule form. Any other variant lays out a state-driven screen that shows loading, a
 * message, an editor, or a search row above two lists. Each constructor stores its inputs in the
 * same thirteen dual-purpose fields, so what a field holds depends on variant, and invoke casts it
 * back to the type its branch expects. invoke reads callbacks back with composer.O(). When the
 * result is the empty marker, or a captured input tests as changed, it builds a new callback and
 * hands it to composer.j0. invoke returns Unit on every path that does not throw.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.schedule2

import O.J3_2
import O.J6
import O.K6
import O.N5
import O.Q2_2
import O.R3_2
import O.b6
import O.d4_2
import O.q5
import O.v4_2
import O.w4_2

import Z2.C0_2
import Z2.K1_2
import Z2.y3_2

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement

import app.settings3.s1_2
import app.settings3.x1_2

import java.time.LocalTime

import t.D0_2

/**
 * Content lambda shared by two screens: [variant] 0 draws the schedule form,
 * [variant] 1 draws the list screen of package h3. Each field holds the value
 * captured for the first screen or for the second one.
 */
class ScheduleContent : (Any?, Any?, Any?) -> Any? {
    /**
     * Set only by the constructors: the form constructor sets 0 and the list constructor sets 1.
     * invoke draws the form for 0 and takes its else branch for every other value.
     */
    @JvmField val variant: Int
    /**
     * Form: the title holder, whose value is cast to String?. List: the search-visibility holder,
     * whose value is cast to Boolean. Both branches read .value, so the holder must contain the
     * type its branch casts to.
     */
    @JvmField val titleOrSearchVisible: R.X_2<*>
    /**
     * Form: the workspace options, each cast to app.agent.status.WorkspaceRef when the chooser
     * label is built and passed whole to the menu content. List: the search matches, used for the
     * result count and captured by the next-match callback.
     */
    @JvmField val items: List<*>
    /**
     * Form: the note holder, whose String? value fills the note field. List: the query holder. Its
     * value gates the result line, and it is captured by both the query callback and the main list
     * content.
     */
    @JvmField val noteOrQuery: R.X_2<*>
    /**
     * Form: the ScheduleFormState that drives the repeat section and every branch under it. List:
     * the messages list that feeds both the side list and the main list.
     */
    @JvmField val formOrMessages: Any?
    @JvmField val pickerOpenOrFlag: R.X_2<*>
    /**
     * Form: the app.agent.status.Recipient drawn inside the clickable surface. List: the D0_2
     * passed to x1_2.z for the main list modifier, used only while the flag holder reads false.
     */
    @JvmField val recipientOrListModifierArg: Any?
    @JvmField val recipientLabelOrItemArg: Any?
    @JvmField val selectedIdOrUiState: Any?
    @JvmField val menuOpenOrAction: Any?
    @JvmField val dateDialogOrIndex: R.X_2<*>
    /**
     * Form: the time-dialog holder, captured by the time button of every repeat ordinal from 0 to
     * 3. List: a T3.c_2 value. It is cast to O3.B_2 for the change test and back to T3.c_2 when
     * the next-match callback is built.
     */
    @JvmField val timeDialogOrScope: Any?
    @JvmField val customErrorOrListState: Any?
    @JvmField val calendarOrSideListState: Any?

    constructor(
        title: R.X_2<*>,
        workspaces: List<*>,
        note: R.X_2<*>,
        form: ScheduleFormState,
        pickerOpen: R.X_2<*>,
        recipient: app.agent.status.Recipient,
        recipientLabel: String,
        selectedWorkspaceId: R.X_2<*>,
        workspaceMenuOpen: R.X_2<*>,
        dateDialogOpen: R.X_2<*>,
        timeDialogOpen: R.X_2<*>,
        customError: R.X_2<*>,
        calendar: R.X_2<*>
    ) {
        // Form constructor. title, workspaces, note and form keep their plain roles. recipient and
        // recipientLabel are stored untyped and cast back to Recipient and String? only when the
        // recipient surface is drawn.
        variant = 0
        titleOrSearchVisible = title
        items = workspaces
        noteOrQuery = note
        formOrMessages = form
        pickerOpenOrFlag = pickerOpen
        recipientOrListModifierArg = recipient
        recipientLabelOrItemArg = recipientLabel
        selectedIdOrUiState = selectedWorkspaceId
        menuOpenOrAction = workspaceMenuOpen
        dateDialogOrIndex = dateDialogOpen
        timeDialogOrScope = timeDialogOpen
        customErrorOrListState = customError
        calendarOrSideListState = calendar
    }

    /**
     * List constructor. Its assignments cross the field names: uiState goes into
     * selectedIdOrUiState, onEditorAction into menuOpenOrAction, messages into formOrMessages, and
     * the two list states into customErrorOrListState and calendarOrSideListState. Every cast in
     * invoke's else branch has to match these placements.
     */
    constructor(
        uiState: app.ui.ScreenState,
        onEditorAction: Function1<*, *>,
        matches: List<*>,
        searchVisible: R.X_2<*>,
        query: R.X_2<*>,
        matchIndex: R.c0_2,
        scope: T3.c_2,
        mainListState: z.s_2,
        sideListState: z.s_2,
        messages: List<*>,
        mainListArg: D0_2,
        itemArg: p3.g_2,
        flag: R.X_2<*>
    ) {
        variant = 1
        selectedIdOrUiState = uiState
        menuOpenOrAction = onEditorAction
        items = matches
        titleOrSearchVisible = searchVisible
        noteOrQuery = query
        dateDialogOrIndex = matchIndex
        timeDialogOrScope = scope
        customErrorOrListState = mainListState
        calendarOrSideListState = sideListState
        formOrMessages = messages
        recipientOrListModifierArg = mainListArg
        recipientLabelOrItemArg = itemArg
        pickerOpenOrFlag = flag
    }

    /**
     * paddingArg must be a y.a0_2, composerArg an R.q_2 and changedArg a Number. Any other type
     * fails at the casts at the top of each branch with ClassCastException.
     */
    override fun invoke(paddingArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // Compared by identity with every value read through composer.O(). A match means no
        // callback has been stored in that slot yet, so one is built and passed to composer.j0.
        val empty: R.S_2 = R.m_2.a
        when (variant) {
            0 -> {
                val padding = paddingArg as y.a0_2
                val composer = composerArg as R.q_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed
                // When the caller leaves both bits of 6 clear, the padding result is folded in:
                // composer.g(padding) true adds 4, false adds 2. Example: changed 16 with g false
                // gives dirty 18; changed 0 with g true gives dirty 4. If the caller already set a
                // bit in 6, dirty equals changed.
                if ((changed and 6) == 0) {
                    dirty = changed or (if (composer.g(padding)) 4 else 2)
                }
                // The form is drawn unless dirty masked with 0x13 equals exactly 18 and
                // composer.E() is true; in that case the else calls composer.T(). Tracing: dirty
                // 18 masks to 18 and defers to E(). Dirty 20 masks to 16, and dirty 19 masks to
                // 19, so both draw regardless of E().
                if ((dirty and 0x13) != 18 || !composer.E()) {
                    val modifierCompanion = d0.n_2.b
                    // The column modifier chain takes layout c_2.c, adds the incoming padding
                    // through a_2.i, then passes the result to x1_2.O together with
                    // x1_2.K(composer). a_2.k then applies 16 and spacing on top.
                    val scrollModifier = x1_2.O(
                        androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.layout.c_2.c, padding),
                        x1_2.K(composer)
                    )
                    // Shared by the column's a_2.k call and by both y.m_2.g spacing arguments of
                    // the repeat flow and the calendar flow, so changing it alters all three
                    // places at once.
                    val spacing = 8f
                    val columnModifier = androidx.compose.foundation.layout.a_2.k(scrollModifier, 16f, spacing)
                    // The column policy uses a 14f gap from y.m_2.g with d0.b_2.t. The hash,
                    // locals and node modifier are captured before the node is opened, and the
                    // same capture-open-set sequence repeats for every container in this method.
                    val columnPolicy = y.u_2.a(y.m_2.g(14f), d0.b_2.t, composer, 6)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val columnNodeModifier = d0.a_2.d(composer, columnModifier)
                    val nodeFactory = C0.j.b
                    val applier = composer.a
                    // Computed once from composer.a and reused by the chooser box and by repeat
                    // ordinal 3, while ordinal 0 re-tests applier directly. On a mismatch,
                    // R.d_2.N() runs and then a NullPointerException is thrown, so nothing further
                    // is drawn.
                    val hasApplier = applier is R.e_2
                    if (!hasApplier) {
                        R.d_2.N()
                        throw NullPointerException()
                    }
                    composer.d0()
                    // When composer.O is true the node is created through composer.m(nodeFactory);
                    // otherwise composer.m0() is called. The same flag also forces the hash setter
                    // below to run.
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, columnPolicy)
                    R.d_2.c0(C0.j.e, composer, columnLocals)
                    val setKeyHash = C0.j.g
                    // The hash setter runs when composer.O is true, or when composer.O() returns
                    // something other than columnHash as captured from composer.P. Otherwise the
                    // setter is skipped. The policy, locals and modifier setters run
                    // unconditionally.
                    if (composer.O || composer.O() != columnHash) {
                        T1.a_2.y(columnHash, composer, columnHash, setKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, columnNodeModifier)

                    // The title field shows the holder's current String?. Its change callback is
                    // Y2.G_2 over the same holder with second argument 12; the note uses 13 and
                    // the query 26. The callback is rebuilt whenever composer.g reports the holder
                    // changed.
                    val title = titleOrSearchVisible.value as String?
                    val titleModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    composer.Z(-77469673)
                    val titleChanged = composer.g(titleOrSearchVisible)
                    var onTitleChange = composer.O()
                    if (titleChanged || onTitleChange === empty) {
                        onTitleChange = Y2.G_2(titleOrSearchVisible, 12)
                        composer.j0(onTitleChange)
                    }
                    val onTitleChangeFn = onTitleChange as Function1<*, *>
                    composer.q(false)
                    // Title field. Compared with the note field further down, this call passes
                    // d_2.c and d_2.d instead of d_2.g and d_2.h, true instead of false, and 0
                    // instead of 4 in the trailing run. The masks 14156160 and 12582912 go with
                    // this exact argument order.
                    R3_2.b(
                        title, onTitleChangeFn, titleModifier, false, false, null, d_2.c, d_2.d, null, null, null,
                        null, null, false, null, null, null, true, 0, 0, null, null, null, composer,
                        14156160, 12582912, 0, 8257336
                    )

                    // Each section of the form starts with ScheduleParts.SectionTitle fed by
                    // Z2.b_2.c0 with a fixed number. Here the section holds the recipient surface.
                    ScheduleParts.SectionTitle(Z2.b_2.c0(2131756035, composer), composer, 0)
                    val recipientModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    composer.Z(-77455676)
                    // Built only when the slot still holds the empty marker. Unlike the title
                    // callback, there is no change test on pickerOpenOrFlag, so the first holder
                    // captured stays in the lambda for as long as the slot is kept.
                    var onOpenPicker = composer.O()
                    if (onOpenPicker === empty) {
                        onOpenPicker = K1_2(pickerOpenOrFlag, 15)
                        composer.j0(onOpenPicker)
                    }
                    val onOpenPickerFn = onOpenPicker as Function0<*>
                    composer.q(false)
                    // The whole surface is made clickable through a_2.e with onOpenPickerFn. Its
                    // colors come from composer locals w4_2.a and O.D0_2.a, with k0.t_2.b applied
                    // at 0.5f. The recipient and its label are cast back from the untyped fields
                    // only here, inside the content lambda Y2.n_2.
                    q5.a(
                        androidx.compose.foundation.a_2.e(recipientModifier, false, null, null, onOpenPickerFn, 7),
                        (composer.l(w4_2.a) as v4_2).c,
                        k0.t_2.b((composer.l(O.D0_2.a) as O.B0_2).r_3, 0.5f),
                        0L, 0.0f, 0.0f, null,
                        Z.g_2.b(
                            480941969,
                            Y2.n_2(recipientOrListModifierArg as app.agent.status.Recipient, recipientLabelOrItemArg as String?, 2),
                            composer
                        ),
                        composer, 12582912, 120
                    )

                    ScheduleParts.SectionTitle(Z2.b_2.c0(2131756107, composer), composer, 0)
                    val workspaceOptions = items
                    val selectedIdState = selectedIdOrUiState as R.X_2<*>
                    // The chooser label is the first option whose id equals the selected value,
                    // written as name, a middle dot, then id. If nothing matches, the raw selected
                    // value is used. Example: selected "w2" and an option named "Team" with id
                    // "w2" gives "Team · w2"; if no option has id "w2", the label is "w2".
                    val selectedWorkspaceLabel = workspaceOptions.firstOrNull {
                        (it as app.agent.status.WorkspaceRef).id == selectedIdState.value as String?
                    }?.let { "${(it as app.agent.status.WorkspaceRef).name} · ${it.id}" } ?: selectedIdState.value as String?

                    val chooserModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    // A box with d0.b_2.h alignment hosts both the chooser button and its menu, so
                    // the menu is emitted as a sibling of the button inside this box.
                    val boxPolicy: A0.J_2 = y.q_2.e(d0.b_2.h, false)
                    val boxHash = composer.P
                    val boxLocals = composer.n()
                    val boxModifier = d0.a_2.d(composer, chooserModifier)
                    val rowNodeFactory = C0.j.b
                    // Reuses the hasApplier result from the column and does not re-read
                    // composer.a. The setter variables named here are reused by the row containers
                    // of the repeat branches.
                    if (!hasApplier) {
                        R.d_2.N()
                        throw NullPointerException()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(rowNodeFactory)
                    } else {
                        composer.m0()
                    }
                    val setPolicy = C0.j.f
                    R.d_2.c0(setPolicy, composer, boxPolicy)
                    val setLocals = C0.j.e
                    R.d_2.c0(setLocals, composer, boxLocals)
                    val setHash = C0.j.g
                    if (composer.O || composer.O() != boxHash) {
                        T1.a_2.y(boxHash, composer, boxHash, setHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, boxModifier)
                    composer.Z(-1123960471)
                    var onOpenMenu = composer.O()
                    val menuOpen = menuOpenOrAction as R.X_2<*>
                    if (onOpenMenu === empty) {
                        // The open callback is built once from menuOpen with second argument 16;
                        // the dismiss callback below uses 17. Neither is rebuilt on change, and
                        // both capture the same holder object.
                        onOpenMenu = K1_2(menuOpen, 16)
                        composer.j0(onOpenMenu)
                    }
                    val onOpenMenuFn = onOpenMenu as Function0<*>
                    composer.q(false)
                    // Full-width button wired to onOpenMenuFn. Its content is X2.m_2 over the
                    // computed label, and a null label is passed through unchanged.
                    Q2_2.j(
                        onOpenMenuFn, androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), false,
                        null, null, null, null, null, null,
                        Z.g_2.b(-1352688172, X2.m_2(selectedWorkspaceLabel, 2), composer),
                        composer, 805306422, 508
                    )
                    // Read on every invoke, while the open and dismiss callbacks stay fixed. This
                    // fresh Boolean is the only per-pass input to O.t_2.a's first argument.
                    val menuExpanded = menuOpen.value as Boolean
                    composer.Z(-1123939286)
                    var onDismissMenu = composer.O()
                    if (onDismissMenu === empty) {
                        onDismissMenu = K1_2(menuOpen, 17)
                        composer.j0(onDismissMenu)
                    }
                    val onDismissMenuFn = onDismissMenu as Function0<*>
                    composer.q(false)
                    // The menu content C0_2 captures the options, the selected-id holder and
                    // menuOpen, so one lambda has access to the selection and the open state
                    // together.
                    O.t_2.a(
                        menuExpanded, onDismissMenuFn, null, 0L, null, null, null, 0L, 0.0f, 0.0f, null,
                        Z.g_2.b(597442369, C0_2(workspaceOptions, selectedIdState, menuOpen, 3), composer),
                        composer, 48, 48, 2044
                    )
                    // Pairs with the composer.d0 that opened the chooser box, and closes it before
                    // the note section begins.
                    composer.q(true)

                    ScheduleParts.SectionTitle(Z2.b_2.c0(2131756075, composer), composer, 0)
                    val noteState = noteOrQuery
                    val note = noteState.value as String?
                    val noteModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    composer.Z(-77292807)
                    // The note callback follows the same rule as the title: it is rebuilt whenever
                    // composer.g reports noteState changed, or when the slot is empty.
                    val noteChanged = composer.g(noteState)
                    var onNoteChange = composer.O()
                    if (noteChanged || onNoteChange === empty) {
                        onNoteChange = Y2.G_2(noteState, 13)
                        composer.j0(onNoteChange)
                    }
                    val onNoteChangeFn = onNoteChange as Function1<*, *>
                    composer.q(false)
                    // Note field. Relative to the title, it passes false where the title passes
                    // true and 4 where the title passes 0, and it uses its own trailing masks
                    // 805306368 and 7864120.
                    R3_2.b(
                        note, onNoteChangeFn, noteModifier, false, false, null, d_2.g, d_2.h, null, null, null,
                        null, null, false, null, null, null, false, 0, 4, null, null, null, composer,
                        14156160, 805306368, 0, 7864120
                    )

                    ScheduleParts.SectionTitle(Z2.b_2.c0(2131756097, composer), composer, 0)
                    val form = formOrMessages as ScheduleFormState
                    // The repeat choices are drawn by y.G_2.a with spacing used for both gaps. The
                    // content lambda is z_2 over the form with 1; z_2 is also used with 0, 2, 3
                    // and 4 further down.
                    y.G_2.a(
                        androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f),
                        y.m_2.g(spacing), y.m_2.g(spacing), 0, 0, null,
                        Z.g_2.b(1893006599, z_2(form, 1), composer), composer, 1573302
                    )
                    composer.Z(-77221925)
                    // The hint appears only when repeatType() is not RepeatType.ONCE. The
                    // enclosing composer.Z and composer.q(false) calls run whichever way the test
                    // goes.
                    if (form.repeatType() != RepeatType.ONCE) {
                        val repeatHint = Z2.b_2.c0(2131755963, composer)
                        val repeatHintStyle = (composer.l(K6.a) as J6).l
                        b6.b(
                            repeatHint, null, (composer.l(O.D0_2.a) as O.B0_2).s, 0L, null, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, repeatHintStyle, composer, 0, 0, 65530
                        )
                    }
                    composer.q(false)
                    // Ordinal selects the editor below. Values 0 through 4 are handled, and any
                    // other ordinal reaches the else, which throws what T1.a_2.f returns. Because
                    // ordinal follows the declaration order of RepeatType, reordering its
                    // constants changes which branch each repeat type gets.
                    val ordinal = form.repeatType().ordinal
                    val rowScope = y.i0_2.a
                    // One time-dialog holder is shared by the time buttons of ordinals 0 to 3.
                    // Each branch builds its own callback over it, with second arguments 19, 20,
                    // 13 and 14 to K1_2.
                    val timeDialog = timeDialogOrScope as R.X_2<*>
                    when (ordinal) {
                        // Date and time buttons sit side by side in a row with a 10f gap and
                        // d0.b_2.q, each sized by rowScope.a(true). The date callback is the only
                        // place the date-dialog holder is used.
                        0 -> {
                            composer.Z(1901485601)
                            val rowPolicy = y.f0_2.b(y.m_2.g(10f), d0.b_2.q, composer, 6)
                            val rowHash = composer.P
                            val rowLocals = composer.n()
                            val rowModifier = d0.a_2.d(composer, modifierCompanion)
                            if (applier !is R.e_2) {
                                R.d_2.N()
                                throw NullPointerException()
                            }
                            composer.d0()
                            if (composer.O) {
                                composer.m(rowNodeFactory)
                            } else {
                                composer.m0()
                            }
                            R.d_2.c0(setPolicy, composer, rowPolicy)
                            R.d_2.c0(setLocals, composer, rowLocals)
                            if (composer.O || composer.O() != rowHash) {
                                T1.a_2.y(rowHash, composer, rowHash, setHash)
                            }
                            R.d_2.c0(setModifier, composer, rowModifier)
                            composer.Z(-1123781342)
                            // Like the other dialog callbacks, this one is built once and has no
                            // change test, so it keeps the dateDialogOrIndex holder from its first
                            // build.
                            var onPickDate = composer.O()
                            if (onPickDate === empty) {
                                onPickDate = K1_2(dateDialogOrIndex, 18)
                                composer.j0(onPickDate)
                            }
                            val onPickDateFn = onPickDate as Function0<*>
                            composer.q(false)
                            Q2_2.j(
                                onPickDateFn, rowScope.a(true), false, null, null, null, null, null, null,
                                Z.g_2.b(1259898302, z_2(form, 2), composer), composer, 805306374, 508
                            )
                            composer.Z(-1123767678)
                            var onPickTime = composer.O()
                            if (onPickTime === empty) {
                                onPickTime = K1_2(timeDialog, 19)
                                composer.j0(onPickTime)
                            }
                            val onPickTimeFn = onPickTime as Function0<*>
                            composer.q(false)
                            Q2_2.j(
                                onPickTimeFn, rowScope.a(true), false, null, null, null, null, null, null,
                                Z.g_2.b(1646331559, z_2(form, 3), composer), composer, 805306374, 508
                            )
                            // The first call closes the row opened with composer.d0 above; the
                            // second closes the group this branch opened on entry.
                            composer.q(true)
                            composer.q(false)
                        }

                        // A single full-width time button. Its label comes from form.dailyTime.
                        1 -> {
                            composer.Z(-77176512)
                            val dailyTime = form.dailyTime.value as LocalTime?
                            var dailyLabel = dailyTime?.format(ScheduleParts.TIME_FORMAT)
                            composer.Z(-77175106)
                            if (dailyLabel == null) {
                                dailyLabel = Z2.b_2.c0(2131756096, composer)
                            }
                            // T1.a_2.j takes the place of a composer.O() read. Its result is
                            // compared with the empty marker in the same way as the other slots.
                            var onPickTime = T1.a_2.j(-77171325, composer, false)
                            if (onPickTime === empty) {
                                onPickTime = K1_2(timeDialog, 20)
                                composer.j0(onPickTime)
                            }
                            val onPickTimeFn = onPickTime as Function0<*>
                            composer.q(false)
                            ScheduleParts.TimeButton(
                                dailyLabel, onPickTimeFn,
                                androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), composer, 432
                            )
                            composer.q(false)
                        }

                        // Day chips come first, laid out by y.G_2.a with 6f gaps and z_2 over the
                        // form with 4. Below them is a full-width time button driven by
                        // form.weeklyTime.
                        2 -> {
                            composer.Z(1902838007)
                            val daysModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                            val daySpacing = 6f
                            y.G_2.a(
                                daysModifier, y.m_2.g(daySpacing), y.m_2.g(daySpacing), 0, 0, null,
                                Z.g_2.b(1476914183, z_2(form, 4), composer), composer, 1573302
                            )
                            val weeklyTime = form.weeklyTime.value as LocalTime?
                            var weeklyLabel = weeklyTime?.format(ScheduleParts.TIME_FORMAT)
                            composer.Z(-77135553)
                            if (weeklyLabel == null) {
                                weeklyLabel = Z2.b_2.c0(2131756096, composer)
                            }
                            var onPickTime = T1.a_2.j(-77131741, composer, false)
                            if (onPickTime === empty) {
                                onPickTime = K1_2(timeDialog, 13)
                                composer.j0(onPickTime)
                            }
                            val onPickTimeFn = onPickTime as Function0<*>
                            composer.q(false)
                            ScheduleParts.TimeButton(
                                weeklyLabel, onPickTimeFn,
                                androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), composer, 432
                            )
                            composer.q(false)
                        }

                        // The day button and the time button share a row with a 10f gap and
                        // d0.b_2.r, passing 54 where ordinal 0's row passes 6.
                        3 -> {
                            composer.Z(1904093476)
                            val rowPolicy = y.f0_2.b(y.m_2.g(10f), d0.b_2.r, composer, 54)
                            val rowHash = composer.P
                            val rowLocals = composer.n()
                            val rowModifier = d0.a_2.d(composer, modifierCompanion)
                            if (!hasApplier) {
                                R.d_2.N()
                                throw NullPointerException()
                            }
                            composer.d0()
                            if (composer.O) {
                                composer.m(rowNodeFactory)
                            } else {
                                composer.m0()
                            }
                            R.d_2.c0(setPolicy, composer, rowPolicy)
                            R.d_2.c0(setLocals, composer, rowLocals)
                            if (composer.O || composer.O() != rowHash) {
                                T1.a_2.y(rowHash, composer, rowHash, setHash)
                            }
                            R.d_2.c0(setModifier, composer, rowModifier)
                            composer.Z(-1123688376)
                            // Unlike the dialog callbacks, the day callback y_2(form, 0) is
                            // rebuilt whenever composer.g reports the form changed, so a new
                            // ScheduleFormState reaches it.
                            val formChanged = composer.g(form)
                            var onPickDay = composer.O()
                            if (formChanged || onPickDay === empty) {
                                onPickDay = y_2(form, 0)
                                composer.j0(onPickDay)
                            }
                            val onPickDayFn = onPickDay as Function0<*>
                            composer.q(false)
                            Q2_2.j(
                                onPickDayFn, rowScope.a(true), false, null, null, null, null, null, null,
                                Z.g_2.b(-1578405513, z_2(form, 0), composer), composer, 805306368, 508
                            )
                            val monthlyTime = form.monthlyTime.value as LocalTime?
                            var monthlyLabel = monthlyTime?.format(ScheduleParts.TIME_FORMAT)
                            composer.Z(-1123662913)
                            if (monthlyLabel == null) {
                                monthlyLabel = Z2.b_2.c0(2131756096, composer)
                            }
                            var onPickTime = T1.a_2.j(-1123658942, composer, false)
                            if (onPickTime === empty) {
                                onPickTime = K1_2(timeDialog, 14)
                                composer.j0(onPickTime)
                            }
                            val onPickTimeFn = onPickTime as Function0<*>
                            composer.q(false)
                            // In this branch the time button takes rowScope.a(true) rather than
                            // the full-width modifier, and passes 48 in place of 432. Its text
                            // falls back the same way when form.monthlyTime is null.
                            ScheduleParts.TimeButton(monthlyLabel, onPickTimeFn, rowScope.a(true), composer, 48)
                            composer.q(true)
                            composer.q(false)
                        }

                        // A text field for the custom rule. Its error flag and error content both
                        // read the customErrorOrListState holder.
                        4 -> {
                            composer.Z(1905640283)
                            val customRule = form.customRule.value as String?
                            val customModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                            val customErrorState = customErrorOrListState as R.X_2<*>
                            val hasCustomError = customErrorState.value as Boolean
                            composer.Z(-77072007)
                            val formChanged = composer.g(form)
                            var onCustomChange = composer.O()
                            if (formChanged || onCustomChange === empty) {
                                // F2.f_2 captures both the form and the error holder, but the
                                // rebuild test looks only at the form. A new error holder is not
                                // picked up while the form compares unchanged.
                                onCustomChange = F2.f_2(form, 8, customErrorState)
                                composer.j0(onCustomChange)
                            }
                            val onCustomChangeFn = onCustomChange as Function1<*, *>
                            composer.q(false)
                            // hasCustomError is read fresh on each pass and passed next to the
                            // error content lambda a3.w_2. Both therefore follow the holder's
                            // current value.
                            R3_2.b(
                                customRule, onCustomChangeFn, customModifier, false, false, null, d_2.n, d_2.o,
                                null, null, null, null,
                                Z.g_2.b(-325166201, a3.w_2(customErrorState, 3), composer), hasCustomError,
                                null, null, null, true, 0, 0, null, null, null, composer,
                                14156160, 12583296, 0, 8245048
                            )
                            composer.q(false)
                        }

                        else -> throw T1.a_2.f(-77206336, composer, false)
                    }

                    val colorSchemeLocal = O.D0_2.a
                    // After every repeat branch, Q2_2.g is drawn with scheme color A passed
                    // through k0.t_2.b at 0.4f. This separates the repeat section from the
                    // calendar section.
                    Q2_2.g(null, 0.0f, k0.t_2.b((composer.l(colorSchemeLocal) as O.B0_2).A, 0.4f), composer, 0, 3)
                    ScheduleParts.SectionTitle(Z2.b_2.c0(2131756037, composer), composer, 0)
                    // Calendar choices are laid out like the repeat choices, using spacing for
                    // both gaps. The content y3_2 is built over calendarOrSideListState cast to
                    // R.X_2.
                    y.G_2.a(
                        androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f),
                        y.m_2.g(spacing), y.m_2.g(spacing), 0, 0, null,
                        Z.g_2.b(1580829680, y3_2(calendarOrSideListState as R.X_2<*>, 2), composer),
                        composer, 1573302
                    )
                    // The hint text uses the same typography slot l and color s as the repeat
                    // hint. Unlike the repeat hint, it is shown unconditionally.
                    val calendarHint = Z2.b_2.c0(2131756039, composer)
                    val calendarHintStyle = (composer.l(K6.a) as J6).l
                    b6.b(
                        calendarHint, null, (composer.l(colorSchemeLocal) as O.B0_2).s, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, calendarHintStyle, composer, 0, 0, 65530
                    )
                    // The last child of the column: y.e_2.b with a c_2.f modifier of 24f, placed
                    // after the calendar hint.
                    y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, 24f))
                    // Closes the scrolling column opened at the top of this branch. Every child of
                    // the form must be emitted before this call.
                    composer.q(true)
                } else {
                    // Reached only when dirty masked with 0x13 equals 18 and composer.E() is true.
                    // Nothing is drawn on that pass.
                    composer.T()
                }
                return Unit
            }

            else -> {
                val padding = paddingArg as y.a0_2
                val composer = composerArg as R.q_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed
                if ((changed and 6) == 0) {
                    dirty = changed or (if (composer.g(padding)) 4 else 2)
                }
                // Same dirty computation as the form branch, with the test inverted: when it
                // holds, composer.T() runs and nothing else happens.
                if ((dirty and 0x13) == 18 && composer.E()) {
                    composer.T()
                } else {
                    val uiState = selectedIdOrUiState as app.ui.ScreenState
                    // Three outcomes, checked in this order: isLoading wins, then content when
                    // errorMessage is null and isEmpty is false, otherwise a message box. Example:
                    // isLoading false, errorMessage null and isEmpty true selects the message box
                    // with its fallback text.
                    val loading = uiState.isLoading
                    val topStart: d0.i_2 = d0.b_2.l
                    if (loading) {
                        composer.Z(-217657455)
                        // The loading box fills c_2.c, takes the incoming padding and aligns its
                        // children with d0.b_2.l. Its only child is d4_2.a with all-default
                        // arguments.
                        val boxModifier = androidx.compose.foundation.layout.a_2.i(
                            androidx.compose.foundation.layout.c_2.c, padding
                        )
                        val boxPolicy: A0.J_2 = y.q_2.e(topStart, false)
                        val boxHash = composer.P
                        val boxLocals = composer.n()
                        val boxNodeModifier = d0.a_2.d(composer, boxModifier)
                        val nodeFactory = C0.j.b
                        if (composer.a !is R.e_2) {
                            R.d_2.N()
                            throw NullPointerException()
                        }
                        composer.d0()
                        if (composer.O) {
                            composer.m(nodeFactory)
                        } else {
                            composer.m0()
                        }
                        R.d_2.c0(C0.j.f, composer, boxPolicy)
                        R.d_2.c0(C0.j.e, composer, boxLocals)
                        val setKeyHash = C0.j.g
                        if (composer.O || composer.O() != boxHash) {
                            T1.a_2.y(boxHash, composer, boxHash, setKeyHash)
                        }
                        R.d_2.c0(C0.j.d, composer, boxNodeModifier)
                        d4_2.a(null, 0L, 0.0f, 0L, 0, composer, 0, 31)
                        composer.q(true)
                        composer.q(false)
                    } else {
                        val error = uiState.errorMessage
                        if (error == null && !uiState.isEmpty) {
                            composer.Z(-216716977)
                            val modifierCompanion: d0.q_2 = d0.n_2.b
                            val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
                            // The content column fills with padding and draws
                            // app.ui.ScreenParts.ScreenBackground through a_2.a with k0.I_2.a. Its
                            // policy uses y.m_2.c and d0.b_2.t.
                            val screenModifier = androidx.compose.foundation.a_2.a(
                                androidx.compose.foundation.layout.a_2.i(fillMaxSize, padding),
                                app.ui.ScreenParts.ScreenBackground, k0.I_2.a
                            )
                            val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                            val columnHash = composer.P
                            val columnLocals = composer.n()
                            val columnNodeModifier = d0.a_2.d(composer, screenModifier)
                            val nodeFactory = C0.j.b
                            val applier = composer.a
                            // Checked once here and reused by the search row. The lists row
                            // instead re-tests applier directly.
                            val hasApplier = applier is R.e_2
                            if (!hasApplier) {
                                R.d_2.N()
                                throw NullPointerException()
                            }
                            composer.d0()
                            if (composer.O) {
                                composer.m(nodeFactory)
                            } else {
                                composer.m0()
                            }
                            val setPolicy = C0.j.f
                            R.d_2.c0(setPolicy, composer, columnPolicy)
                            val setLocals = C0.j.e
                            R.d_2.c0(setLocals, composer, columnLocals)
                            val setHash = C0.j.g
                            if (composer.O || composer.O() != columnHash) {
                                T1.a_2.y(columnHash, composer, columnHash, setHash)
                            }
                            val setModifier = C0.j.d
                            R.d_2.c0(setModifier, composer, columnNodeModifier)
                            composer.Z(1847814040)
                            val banner = uiState.banner
                            // The banner is drawn above everything else in the column, only when
                            // uiState.banner is non-null.
                            if (banner != null) {
                                app.ui.ScreenParts.Banner(banner, composer, 0)
                            }
                            composer.q(false)
                            // When showEditor is true, the editor replaces both the search row and
                            // the two lists. It receives editorValue, editorBusy and the callback
                            // stored in menuOpenOrAction.
                            if (uiState.showEditor) {
                                composer.Z(1447738483)
                                val editorModifier = androidx.compose.foundation.layout.a_2.k(
                                    y.e_2.h(fillMaxSize), 12f, 8f
                                )
                                val editorBusy = uiState.editorBusy
                                val onEditorAction = menuOpenOrAction as Function1<*, *>
                                app.ui.ScreenParts.Editor(uiState.editorValue, editorBusy, onEditorAction, editorModifier, composer, 0)
                                composer.q(false)
                            } else {
                                composer.Z(1448350950)
                                // Two groups are opened here. The inner one closes right after the
                                // search row; the outer one closes after the lists row.
                                composer.Z(1847835025)
                                val searchVisible = titleOrSearchVisible.value as Boolean
                                val centerVertically: d0.h_2 = d0.b_2.q
                                val query = noteOrQuery
                                // The main list state is shared between the next-match callback
                                // and the main list, so both act on the same z.s_2 object.
                                val mainListState = customErrorOrListState as z.s_2
                                // The search row exists only while the visibility holder reads
                                // true. When it reads false, the lists row follows the banner
                                // directly.
                                if (searchVisible) {
                                    val searchModifier = androidx.compose.foundation.layout.a_2.k(
                                        androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), 12f, 8f
                                    )
                                    val searchPolicy = y.f0_2.b(y.m_2.a, centerVertically, composer, 0)
                                    val searchHash = composer.P
                                    val searchLocals = composer.n()
                                    val searchNodeModifier = d0.a_2.d(composer, searchModifier)
                                    if (!hasApplier) {
                                        R.d_2.N()
                                        throw NullPointerException()
                                    }
                                    composer.d0()
                                    if (composer.O) {
                                        composer.m(nodeFactory)
                                    } else {
                                        composer.m0()
                                    }
                                    R.d_2.c0(setPolicy, composer, searchPolicy)
                                    R.d_2.c0(setLocals, composer, searchLocals)
                                    if (composer.O || composer.O() != searchHash) {
                                        T1.a_2.y(searchHash, composer, searchHash, setHash)
                                    }
                                    R.d_2.c0(setModifier, composer, searchNodeModifier)
                                    val queryText = query.value as String?
                                    if (!(1.0f > 0.0)) {
                                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                                    }
                                    // Weight 1.0 with the second argument true, capped by
                                    // coerceAtMost at Float.MAX_VALUE. The main list builds the
                                    // same element.
                                    val element = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                                    val textColor = app.ui.ScreenParts.PrimaryTextColor
                                    val hintColor = app.ui.ScreenParts.SecondaryTextColor
                                    val transparent = k0.t_2.g
                                    // The N5 colors are built from the scheme through J3_2.c and
                                    // then .a(...). Apart from a single null, only
                                    // PrimaryTextColor, SecondaryTextColor and k0.t_2.g are
                                    // passed, so changing one slot means counting positions in
                                    // this argument list.
                                    val colors: N5 = J3_2.c(composer.l(O.D0_2.a) as O.B0_2, composer)
                                        .a(
                                            textColor, textColor, transparent, transparent, transparent, transparent,
                                            transparent, transparent, textColor, transparent, null, hintColor,
                                            hintColor, transparent, transparent, transparent, transparent,
                                            transparent, transparent, transparent, transparent, transparent,
                                            transparent, hintColor, hintColor, transparent, transparent,
                                            transparent, transparent, transparent, transparent, transparent,
                                            transparent, transparent, transparent, transparent, transparent,
                                            transparent, transparent, transparent, transparent, transparent,
                                            transparent
                                        )
                                    composer.Z(531284656)
                                    val queryChanged = composer.g(query)
                                    var onQueryChange = composer.O()
                                    if (queryChanged || onQueryChange === empty) {
                                        // Rebuilt whenever composer.g reports the query holder
                                        // changed. The second argument is 26, distinct from the
                                        // title and note callbacks.
                                        onQueryChange = Y2.G_2(query, 26)
                                        composer.j0(onQueryChange)
                                    }
                                    val onQueryChangeFn = onQueryChange as Function1<*, *>
                                    composer.q(false)
                                    R3_2.b(
                                        queryText, onQueryChangeFn, element, false, false, null, app.ui.B_2.g, null,
                                        null, null, null, null, null, false, null, null, null, true, 0, 0, null,
                                        null, colors, composer, 1572864, 12582912, 0, 4063160
                                    )
                                    composer.Z(531317813)
                                    val matches = items
                                    val matchesChanged = composer.i(matches)
                                    val matchIndex = dateDialogOrIndex as R.c0_2
                                    val indexChanged = matchesChanged or composer.g(matchIndex)
                                    val scope = timeDialogOrScope as O3.B_2
                                    // The next-match callback is rebuilt if the matches or scope
                                    // change under composer.i, or the index or main list state
                                    // change under composer.g. The scope must satisfy both the
                                    // O3.B_2 cast here and the T3.c_2 cast in the build below.
                                    val anyChanged = indexChanged or composer.i(scope) or composer.g(mainListState)
                                    var onNextMatch = composer.O()
                                    if (anyChanged || onNextMatch === empty) {
                                        onNextMatch = Z2.E_2(matches, scope as T3.c_2, matchIndex, mainListState, 3)
                                        composer.j0(onNextMatch)
                                    }
                                    val onNextMatchFn = onNextMatch as Function0<*>
                                    composer.q(false)
                                    // Q2_2.h is given the next-match callback and app.ui.B_2.h,
                                    // and sits after the weighted query field in the same row.
                                    Q2_2.h(onNextMatchFn, null, false, null, null, app.ui.B_2.h, composer, 196608, 30)
                                    composer.q(true)
                                    // The result line appears only when the query is non-empty.
                                    // With no matches it shows the text from T1.a_2.n.
                                    if ((query.value as String).length > 0) {
                                        val resultText: String?
                                        if (matches.isEmpty()) {
                                            resultText = T1.a_2.n(composer, 1450649910, 2131755388, composer, false)
                                        } else {
                                            composer.Z(1450859687)
                                            // The format arguments are matchIndex.g() plus one and
                                            // the match count. Example: g() returning 2 with 5
                                            // matches passes 3 and 5.
                                            resultText = Z2.b_2.d0(
                                                2131755387, arrayOf<Any?>(matchIndex.g() + 1, matches.size), composer
                                            )
                                            composer.q(false)
                                        }
                                        val resultStyle = (composer.l(K6.a) as J6).o
                                        // Drawn in the hint color with typography slot o, offset
                                        // by a_2.n with 16f and 4f.
                                        b6.b(
                                            resultText,
                                            androidx.compose.foundation.layout.a_2.n(modifierCompanion, 16f, 0.0f, 0.0f, 4f, 6),
                                            hintColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                                            null, resultStyle, composer, 432, 0, 65528
                                        )
                                    }
                                }
                                composer.q(false)
                                // The lists row fills c_2.c and holds the side list first, then
                                // the weighted main list. It is reached whenever the editor is
                                // hidden, whether or not search is shown.
                                val listsPolicy = y.f0_2.b(y.m_2.a, centerVertically, composer, 0)
                                val listsHash = composer.P
                                val listsLocals = composer.n()
                                val listsNodeModifier = d0.a_2.d(composer, fillMaxSize)
                                if (applier !is R.e_2) {
                                    R.d_2.N()
                                    throw NullPointerException()
                                }
                                composer.d0()
                                if (composer.O) {
                                    composer.m(nodeFactory)
                                } else {
                                    composer.m0()
                                }
                                R.d_2.c0(setPolicy, composer, listsPolicy)
                                R.d_2.c0(setLocals, composer, listsLocals)
                                if (composer.O || composer.O() != listsHash) {
                                    T1.a_2.y(listsHash, composer, listsHash, setHash)
                                }
                                R.d_2.c0(setModifier, composer, listsNodeModifier)
                                val sidePadding = 8f
                                val sideModifier = androidx.compose.foundation.layout.a_2.n(
                                    modifierCompanion, sidePadding, 0.0f, sidePadding, 0.0f, 10
                                )
                                composer.Z(531381322)
                                val messages = formOrMessages as List<*>
                                val messagesChanged = composer.i(messages)
                                var sideContent = composer.O()
                                if (messagesChanged || sideContent === empty) {
                                    // The side content R2.a0_2(12, messages) is rebuilt only when
                                    // composer.i reports the messages list changed.
                                    sideContent = R2.a0_2(12, messages)
                                    composer.j0(sideContent)
                                }
                                val sideContentFn = sideContent as Function1<*, *>
                                composer.q(false)
                                // The side list is drawn with the calendarOrSideListState holder
                                // cast to z.s_2, inside 8f padding from a_2.n with mask 10.
                                s1_2.l(
                                    sideModifier, calendarOrSideListState as z.s_2, null, false, null, null, null,
                                    false, sideContentFn, composer, 12582918, 124
                                )
                                if (!(1.0f > 0.0)) {
                                    throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                                }
                                val weighted: d0.q_2 = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                                val flag = pickerOpenOrFlag
                                // While the flag reads false, x1_2.z with the stored D0_2 is added
                                // to the weighted modifier; while it reads true, only the plain
                                // companion is added. Example: flag false gives the weight element
                                // combined with x1_2.z(companion, arg).
                                val mainModifier = weighted.d(
                                    if (!(flag.value as Boolean)) x1_2.z(modifierCompanion, recipientOrListModifierArg as D0_2)
                                    else modifierCompanion
                                )
                                composer.Z(531412449)
                                val listChanged = composer.i(messages)
                                val itemArg = recipientLabelOrItemArg as p3.g_2
                                // The main content captures messages, itemArg, query and flag, so
                                // a change to any one of them rebuilds it. Messages are tested
                                // again here because each stored slot carries its own change test.
                                val mainChanged = listChanged or composer.g(itemArg) or composer.g(query) or
                                    composer.g(flag)
                                var mainContent = composer.O()
                                if (mainChanged || mainContent === empty) {
                                    mainContent = V2.c_2(messages, itemArg, query, flag, 3)
                                    composer.j0(mainContent)
                                }
                                val mainContentFn = mainContent as Function1<*, *>
                                composer.q(false)
                                // The main list uses mainListState, the same object the next-match
                                // callback captures.
                                s1_2.l(
                                    mainModifier, mainListState, null, false, null, null, null, false,
                                    mainContentFn, composer, 0, 252
                                )
                                composer.q(true)
                                composer.q(false)
                            }
                            // These close the content column and the group opened when the content
                            // branch was entered.
                            composer.q(true)
                            composer.q(false)
                        } else {
                            composer.Z(-217360692)
                            // The message box takes the incoming padding plus 24f from a_2.j, and
                            // aligns with d0.b_2.l like the loading box.
                            val boxModifier = androidx.compose.foundation.layout.a_2.j(
                                androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.layout.c_2.c, padding),
                                24f
                            )
                            val boxPolicy: A0.J_2 = y.q_2.e(topStart, false)
                            val boxHash = composer.P
                            val boxLocals = composer.n()
                            val boxNodeModifier = d0.a_2.d(composer, boxModifier)
                            val nodeFactory = C0.j.b
                            if (composer.a !is R.e_2) {
                                R.d_2.N()
                                throw NullPointerException()
                            }
                            composer.d0()
                            if (composer.O) {
                                composer.m(nodeFactory)
                            } else {
                                composer.m0()
                            }
                            R.d_2.c0(C0.j.f, composer, boxPolicy)
                            R.d_2.c0(C0.j.e, composer, boxLocals)
                            val setKeyHash = C0.j.g
                            if (composer.O || composer.O() != boxHash) {
                                T1.a_2.y(boxHash, composer, boxHash, setKeyHash)
                            }
                            R.d_2.c0(C0.j.d, composer, boxNodeModifier)
                            composer.Z(1847798107)
                            // Shows errorMessage when present, and otherwise the text from
                            // Z2.b_2.c0(2131755163). The fallback case is reached when there is no
                            // error and the state reports isEmpty.
                            val message = if (error == null) Z2.b_2.c0(2131755163, composer) else error
                            composer.q(false)
                            val messageColor: Long
                            // An error draws in scheme color w; the empty case draws in color q.
                            // Example: errorMessage "Timeout" is drawn as "Timeout" in w.
                            if (error != null) {
                                composer.Z(1847802626)
                                messageColor = (composer.l(O.D0_2.a) as O.B0_2).w
                            } else {
                                composer.Z(1847803814)
                                messageColor = (composer.l(O.D0_2.a) as O.B0_2).q
                            }
                            composer.q(false)
                            b6.b(
                                message, null, messageColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                                0, null, null, composer, 0, 0, 131066
                            )
                            composer.q(true)
                            composer.q(false)
                        }
                    }
                }
                // Reached after the skip path and after each of the three drawing outcomes alike.
                return Unit
            }
        }
    }
}
