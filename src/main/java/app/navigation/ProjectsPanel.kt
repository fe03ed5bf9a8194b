/*
 * Composes a panel as a container node that holds two parts: a scrolling column with the header,
 * the project header, the attachment picker, the action row and the suggestion block; and a footer
 * row with two buttons. Each callback given to a child is built inside a keyed group. It is
 * rebuilt only when its change checks return true or the stored value is the empty marker, and is
 * then handed to j0. Nodes are opened with d0 and closed with q(true) in strict nesting order. The
 * scrolling column must close before O.Q2_2.g and the footer row are emitted into the container.
 */
package app.navigation

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement
import app.settings3.ClaudeScreens
import app.settings3.DesignSystemKt
import app.settings3.FileNodeMapper
import app.ui.SelectionAction
import app.ui.StatusBarAction
import app.ui.StateUpdater
import app.runtime.AppIcons
import app.icons.ActionIcons
import app.state.TwoStateAction
import app.voice.ActionCallback
import app.chat.ActionTask
import app.chat.StringRes
import app.session4.LambdaDispatcher
import app.opencode.util.CodecHelpers

/**
 * The R.X_2 parameters serve two purposes: their .value is read while composing, and the state
 * objects themselves are captured by the callbacks, which may change them later.
 */
class ProjectsPanel(
    val projects: List<Any?>,
    val activeProjectId: String,
    val enabledFeatures: Set<Any?>,
    val onProjectSelected: (Any?) -> Any?,
    val onSearch: (Any?) -> Any?,
    val onCloseRequest: (Any?) -> Any?,
    val isPreviewVisible: R.X_2<Boolean>,
    val activeFileName: R.X_2<String>,
    val attachments: List<Any?>,
    val draftPrompt: String,
    val onRemoveAttachment: (Any?) -> Any?,
    val onCancel: () -> Any?,
    val suggestions: List<Any?>,
    val searchQuery: R.X_2<String>,
    val selectionMode: Boolean,
    val showHints: Boolean,
    val onItemClick: (Any?) -> Any?,
    val onItemRemove: (Any?) -> Any?,
    val onItemSelected: (Any?) -> Any?,
    val itemContent: (Any?, Any?) -> Any?,
    val groupContent: (Any?, Any?, Any?) -> Any?,
    val selectedIds: R.X_2<Set<Any?>>,
    val highlightedId: R.X_2<String>,
    val anchorState: R.X_2<Any>
) : (Any?, Any?) -> Any? {

    /**
     * composerArg must be an R.q_2 and flagsArg a Number. Any other type throws ClassCastException
     * before anything is emitted.
     */
    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val composer = composerArg as R.q_2
        val flags = (flagsArg as Number).toInt()
        // When the low two bits of flags equal 2 and E() returns true, only T() runs and nothing
        // is emitted. For example, flags 6 gives 6 and 3 = 2, so E() decides. Flags 7 gives 3, so
        // the panel always composes.
        if ((flags and 3) == 2 && composer.E()) {
            composer.T()
        } else {
            val row0 = d0.n_2.b
            val fillWidth: FillElement = androidx.compose.foundation.layout.c_2.b
            val verticalArrangement = y.m_2.c
            val startAlignment = d0.b_2.t
            // The container and the scrolling column below are built from the same arrangement and
            // alignment values, so both lay out their children the same way.
            val containerLayout = y.u_2.a(verticalArrangement, startAlignment, composer, 0)
            val containerSlotId = composer.P
            val containerLocals = composer.n()
            val containerModifier = d0.a_2.d(composer, fillWidth)
            val computedVector = C0.j.b
            // This check runs once, and its result guards all three node emissions: the container,
            // the scrolling column and the footer row.
            val hasApplier = composer.a is R.e_2<*>
            if (!hasApplier) {
                R.d_2.N()
            }
            // Emits the outer layout node and applies its policy, locals and modifier.
            composer.d0()
            if (composer.O) {
                composer.m(computedVector)
            } else {
                composer.m0()
            }
            val setLayout = C0.j.f
            R.d_2.c0(setLayout, composer, containerLayout)
            val setLocals = C0.j.e
            R.d_2.c0(setLocals, composer, containerLocals)
            val setSlotId = C0.j.g
            // The slot id is written only when O is true or O() differs from containerSlotId.
            // Otherwise writeMessageField is skipped for this node. The same test repeats for the
            // other two nodes.
            if (composer.O || composer.O() != containerSlotId) {
                CodecHelpers.writeMessageField(containerSlotId, composer, containerSlotId, setSlotId)
            }
            val setModifier = C0.j.d
            R.d_2.c0(setModifier, composer, containerModifier)

            // The scroll value comes from rememberListScroll, called with this composer on every
            // pass. It is therefore read at the same place in composition each time and applied to
            // row0 before the fixed padding arguments.
            val rowModifier = androidx.compose.foundation.layout.a_2.n(
                FileNodeMapper.listScroll(
                    y.w_2.c(row0),
                    FileNodeMapper.rememberListScroll(composer)
                ),
                0.0f,
                6,
                0.0f,
                0.0f,
                13
            )
            // Opens the scrolling column inside the still-open container. It stays open until the
            // q(true) that follows the suggestion block.
            val rowLayout = y.u_2.a(verticalArrangement, startAlignment, composer, 0)
            val rowSlotId = composer.P
            val rowLocals = composer.n()
            val composerModifiedRowModifier = d0.a_2.d(composer, rowModifier)
            if (!hasApplier) {
                R.d_2.N()
            }
            composer.d0()
            if (composer.O) {
                composer.m(computedVector)
            } else {
                composer.m0()
            }
            R.d_2.c0(setLayout, composer, rowLayout)
            R.d_2.c0(setLocals, composer, rowLocals)
            if (composer.O || composer.O() != rowSlotId) {
                CodecHelpers.writeMessageField(rowSlotId, composer, rowSlotId, setSlotId)
            }
            R.d_2.c0(setModifier, composer, composerModifiedRowModifier)
            // The scrolling column's children are emitted in this order: panelHeader,
            // projectHeader, the optional picker, actionRow, then the suggestion block.
            ClaudeScreens.panelHeader(0, composer)
            // The feature flag is an exact match on the string "projects". An empty
            // enabledFeatures set passes false to projectHeader.
            val showProjects = enabledFeatures.contains("projects")
            // empty is compared by identity with each value that O() returns. A match, or a true
            // change check, makes the code build a fresh callback and hand it to j0. Otherwise the
            // returned object is reused.
            val empty = R.m_2.a

            // Every Z(key) below is closed by one q(false), even around conditional content. The
            // keys are distinct constants, and the pairs must stay one to one.
            composer.Z(-1266471078)
            val changedProjectSelected = composer.g(onProjectSelected)
            var cp0 = composer.O()
            if (changedProjectSelected || cp0 === empty) {
                cp0 = ActionCallback(26, onProjectSelected)
                composer.j0(cp0)
            }
            val onProjectsClick = cp0 as () -> Any?
            composer.q(false)

            composer.Z(-1266467145)
            val changedClose = composer.g(onCloseRequest)
            var cp1 = composer.O()
            if (changedClose || cp1 === empty) {
                cp1 = CloseAction(1, onCloseRequest)
                composer.j0(cp1)
            }
            val onClose = cp1 as () -> Any?
            composer.q(false)

            // previewVisible and fileName are read as plain values for projectHeader. The
            // callbacks built next capture the state objects instead, so they can change them.
            val previewVisible = isPreviewVisible.value
            composer.Z(-1266463213)
            // Infix `or` evaluates both g calls on every pass, so the activeFileName check still
            // runs when the first check is true.
            val changedPreview = composer.g(isPreviewVisible) or composer.g(activeFileName)
            var cp2 = composer.O()
            if (changedPreview || cp2 === empty) {
                // TwoStateAction captures both isPreviewVisible and activeFileName, which is why
                // both take part in the change check.
                cp2 = TwoStateAction(isPreviewVisible, activeFileName, 4)
                composer.j0(cp2)
            }
            val onWidthChange = cp2 as () -> Any?
            composer.q(false)

            val fileName = activeFileName.value
            composer.Z(-1266455472)
            val changedFileName = composer.g(activeFileName)
            var cp3 = composer.O()
            if (changedFileName || cp3 === empty) {
                cp3 = StateUpdater(activeFileName, 17)
                composer.j0(cp3)
            }
            val onFileSelected = cp3 as (Any?) -> Any?
            composer.q(false)
            DesignSystemKt.projectHeader(
                projects,
                activeProjectId,
                showProjects,
                onProjectsClick,
                onSearch,
                onClose,
                previewVisible,
                onWidthChange,
                fileName,
                onFileSelected,
                composer,
                0
            )

            // The group opens before the size test and closes after it, so its slot exists whether
            // or not the picker is drawn.
            composer.Z(-1266450690)
            // The picker appears only for two or more attachments. With 0 or 1 entries, the group
            // opens and closes empty.
            if (attachments.size > 1) {
                DesignSystemKt.optionPicker(
                    attachments,
                    draftPrompt,
                    onRemoveAttachment,
                    composer,
                    0
                )
            }
            composer.q(false)
            // actionRow is emitted on every pass, after the picker group closes.
            ClaudeScreens.actionRow(onCancel, composer, 0)

            composer.Z(-1266437194)
            // When suggestions is empty, the search field, selection bar and session list are all
            // left out. The group opened just above still closes at the q(false) after this block.
            if (!suggestions.isEmpty()) {
                val query = searchQuery.value
                composer.Z(-1266435102)
                // SessionQueryFilter captures selectionMode, suggestions, searchQuery and
                // selectedIds. The check mixes h for the Boolean and i for the list with g for the
                // state, all evaluated through `or`.
                val changedParams = composer.g(searchQuery) or
                    composer.h(selectionMode) or
                    composer.i(suggestions)
                var cp4 = composer.O()
                if (changedParams || cp4 === empty) {
                    cp4 = SessionQueryFilter(
                        selectionMode,
                        suggestions,
                        searchQuery,
                        selectedIds
                    )
                    composer.j0(cp4)
                }
                val onQueryChange = cp4 as (Any?) -> Any?
                composer.q(false)
                ClaudeScreens.searchField(query, onQueryChange, null, composer, 0, 4)

                composer.Z(-1266421453)
                // Selection controls appear only in selectionMode. Otherwise the group opened just
                // above closes empty.
                if (selectionMode) {
                    // C0 is applied to the current selected set and the result is cast to String?.
                    // A null result skips the lookup, leaving selectedRequest null.
                    val selectedId = r3.m_2.C0(selectedIds.value) as String?
                    var selectedRequest: SessionRequest? = null
                    if (selectedId != null) {
                        // This is a linear search. Every suggestion up to the match must be a
                        // SessionRequest, or the cast throws. The first element whose id equals
                        // selectedId wins. For example, ids [a, b, b] with selectedId b pick index
                        // 1. No match leaves selectedRequest null.
                        val iterator = suggestions.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next() as SessionRequest
                            if (item.id == selectedId) {
                                selectedRequest = item
                                break
                            }
                        }
                    }
                    // count is the size of the whole selected set, whether or not any suggestion
                    // matched.
                    val count = selectedIds.value.size

                    composer.Z(-1266411426)
                    var cp5 = composer.O()
                    // This callback has no change check. It is built only when O() returns the
                    // empty marker, and captures selectedIds at that moment.
                    if (cp5 === empty) {
                        cp5 = FocusController(selectedIds, 9)
                        composer.j0(cp5)
                    }
                    val onClearSelection = cp5 as () -> Any?
                    composer.q(false)

                    composer.Z(-1266408447)
                    val changedClick = composer.g(onItemClick) or composer.g(onItemRemove)
                    var cp6 = composer.O()
                    if (changedClick || cp6 === empty) {
                        cp6 = ActionTask(onItemClick, onItemRemove, selectedIds, 23)
                        composer.j0(cp6)
                    }
                    val onRemoveSelected = cp6 as () -> Any?
                    composer.q(false)

                    composer.Z(-1266389490)
                    val changedSelected = composer.g(onItemSelected)
                    var cp7 = composer.O()
                    if (changedSelected || cp7 === empty) {
                        cp7 = ClearSetAction(onItemSelected, selectedIds, highlightedId, 1)
                        composer.j0(cp7)
                    }
                    val onSelectHighlighted = cp7 as () -> Any?
                    composer.q(false)

                    composer.Z(-1266369617)
                    val changedContent = composer.g(itemContent) or composer.h(showHints)
                    var cp8 = composer.O()
                    if (changedContent || cp8 === empty) {
                        cp8 = StatusBarAction(itemContent, showHints, selectedIds)
                        composer.j0(cp8)
                    }
                    val onShowStatus = cp8 as () -> Any?
                    composer.q(false)

                    composer.Z(-1266365888)
                    // With no matching request, selectionBar receives null instead of a callback.
                    // The inner group keyed -1328954872 exists only when a request matched, and it
                    // closes before the outer group does.
                    val onOpenRequest: (() -> Any?)?
                    if (selectedRequest == null) {
                        onOpenRequest = null
                    } else {
                        composer.Z(-1328954872)
                        val changedRequest = composer.g(selectedRequest)
                        var cp9 = composer.O()
                        if (changedRequest || cp9 === empty) {
                            cp9 = ActionTask(selectedRequest, anchorState, selectedIds, 24)
                            composer.j0(cp9)
                        }
                        onOpenRequest = cp9 as () -> Any?
                        composer.q(false)
                    }
                    // Closes the group keyed -1266365888 on both branches, so the slot layout
                    // after it does not depend on whether a request matched.
                    composer.q(false)
                    ClaudeScreens.selectionBar(
                        count,
                        showHints,
                        onClearSelection,
                        onRemoveSelected,
                        onSelectHighlighted,
                        onShowStatus,
                        onOpenRequest,
                        composer,
                        384
                    )
                }
                composer.q(false)

                // sessionList receives plain snapshots of the query and the selected set. The
                // callbacks built below keep the state objects so they can change them.
                val searchQueryValue = searchQuery.value
                val selectedIdValue = selectedIds.value
                composer.Z(-1266342783)
                // SelectionAction captures itemContent, anchorState, selectedIds, onItemClick and
                // onItemSelected. Its change check combines the three function parameters with
                // `or`.
                val changedCallback = composer.g(itemContent) or
                    composer.g(onItemClick) or
                    composer.g(onItemSelected)
                var cp10 = composer.O()
                if (changedCallback || cp10 === empty) {
                    cp10 = SelectionAction(
                        itemContent,
                        anchorState,
                        selectedIds,
                        onItemClick,
                        onItemSelected
                    )
                    composer.j0(cp10)
                }
                val onItemAction = cp10 as (Any?) -> Any?
                composer.q(false)

                composer.Z(-1266340187)
                val changedGroup = composer.g(groupContent)
                var cp11 = composer.O()
                if (changedGroup || cp11 === empty) {
                    cp11 = LambdaDispatcher(21, groupContent)
                    composer.j0(cp11)
                }
                val onGroupAction = cp11 as (Any?) -> Any?
                var cp12 = CodecHelpers.readObjectFlagged(-1266336392, composer, false)
                if (cp12 === empty) {
                    cp12 = StateUpdater(selectedIds, 16)
                    composer.j0(cp12)
                }
                val onSelectionChange = cp12 as (Any?) -> Any?
                composer.q(false)
                // onProjectSelected is passed straight through without a cached wrapper. The other
                // three callbacks are the cached objects built above.
                FileNodeMapper.sessionList(
                    suggestions,
                    searchQueryValue,
                    selectedIdValue,
                    selectionMode,
                    enabledFeatures,
                    onProjectSelected,
                    onItemAction,
                    onGroupAction,
                    onSelectionChange,
                    composer,
                    100663296
                )
            }
            // Closes the suggestions group. The following q(true) ends the scrolling column node,
            // so later emissions go into the container.
            composer.q(false)
            composer.q(true)

            // Emitted at container level, after the scrolling column closes and before the footer
            // row opens.
            O.Q2_2.g(
                null,
                0.0f,
                k0.t_2.b((composer.l(O.D0_2.a) as O.B0_2).A, 0.42f),
                composer,
                0,
                3
            )
            val buttonRowModifier = androidx.compose.foundation.layout.a_2.k(
                androidx.compose.foundation.layout.c_2.d(row0, 1.0f),
                8,
                4
            )
            // The footer row uses y.f0_2.b with its own arrangement and alignment. The two columns
            // above use y.u_2.a.
            val buttonRowLayout = y.f0_2.b(y.m_2.f, d0.b_2.q, composer, 6)
            val buttonRowSlotId = composer.P
            val buttonRowLocals = composer.n()
            val modifierWithButtonRow = d0.a_2.d(composer, buttonRowModifier)
            val composerVector = C0.j.b
            if (!hasApplier) {
                R.d_2.N()
            }
            composer.d0()
            if (composer.O) {
                composer.m(composerVector)
            } else {
                composer.m0()
            }
            R.d_2.c0(C0.j.f, composer, buttonRowLayout)
            R.d_2.c0(C0.j.e, composer, buttonRowLocals)
            val setButtonRowSlotId = C0.j.g
            if (composer.O || composer.O() != buttonRowSlotId) {
                CodecHelpers.writeMessageField(buttonRowSlotId, composer, buttonRowSlotId, setButtonRowSlotId)
            }
            R.d_2.c0(C0.j.d, composer, modifierWithButtonRow)
            // The check tests the same constant weight given to LayoutWeightElement below. With
            // 1.0, it never throws.
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            // row2 is passed to both footer buttons, so they share the same weight and fill
            // setting.
            val row2 = LayoutWeightElement(F3.a_2.t(1.0f, Float.MAX_VALUE), true)
            val icon2 = AppIcons.primaryIcon()
            val badgeIcon = StringRes.resolve(2131755771, composer)
            composer.Z(-1266307274)
            // Both footer buttons wrap onCloseRequest, each in its own keyed group. Each button
            // therefore keeps a separate cached ActionCallback, and both are rebuilt when
            // onCloseRequest changes.
            val changedFirstButton = composer.g(onCloseRequest)
            var cp13 = composer.O()
            if (changedFirstButton || cp13 === empty) {
                cp13 = ActionCallback(27, onCloseRequest)
                composer.j0(cp13)
            }
            val onFirstButton = cp13 as () -> Any?
            composer.q(false)
            ClaudeScreens.footerButton(
                icon2,
                badgeIcon,
                row2,
                onFirstButton,
                composer,
                0
            )
            val fileIconLookup = ActionIcons.secondaryIcon()
            val fileIconWrapper = StringRes.resolve(2131755773, composer)
            composer.Z(-1266298635)
            val changedSecondButton = composer.g(onCloseRequest)
            var binder = composer.O()
            if (changedSecondButton || binder === empty) {
                binder = ActionCallback(28, onCloseRequest)
                composer.j0(binder)
            }
            val onSecondButton = binder as () -> Any?
            composer.q(false)
            ClaudeScreens.footerButton(
                fileIconLookup,
                fileIconWrapper,
                row2,
                onSecondButton,
                composer,
                0
            )
            // Closes the footer row and then the container, in reverse order of their starts.
            // After these two calls, every node opened in this pass is closed.
            composer.q(true)
            composer.q(true)
        }
        // Both the skip path and the full pass return Unit.
        return Unit
    }
}
