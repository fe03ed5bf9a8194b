/*
 * Builds the entries of a dropdown menu for one of six kinds of item, chosen by caseIndex:
 * permission mode options, agents, strings, URL targets, string pairs, or workspace references.
 * For each item it gets label content from Z.g_2.b and keeps a click action in the composer's slot
 * between passes. Both go to O.t_2.b. The agent, string and workspace lists begin with a leading
 * entry whose action is a ClearTextAction. Every action receives the same onSelect and selection,
 * so all entries of one menu report through that pair.
 */
package app.chat

import app.agent.status.WorkspaceRef
import app.labels.ItemLabelContent
import app.runtime.ChatAgent
import app.settings3.ComposableLambdaCache2
import app.settings3.FileNodeMapper
import app.webview.UrlTarget
import app.workspace.WorkspaceLabel

/** Dropdown menu item content; [caseIndex] selects which kind of [items] is listed. */
class DropdownMenuContent(
    val onSelect: Function1<Any?, Unit>,
    val items: List<*>,
    val selection: R.X_2<Any?>,
    val caseIndex: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Takes items before onSelect and forwards them to the primary constructor in its own order,
     * so callers can pass either order.
     */
    constructor(
        items: List<*>,
        onSelect: Function1<Any?, Unit>,
        selection: R.X_2<Any?>,
        caseIndex: Int,
    ) : this(onSelect, items, selection, caseIndex)

    /**
     * The first argument is never read. The second must be an R.q_2 and the third a Number, or the
     * casts throw.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(dropdownScope: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val composer = composerArg as R.q_2
                // Only bits 0x01 and 0x10 of the flags are tested. Flags 16 gives 16, and if
                // composer.E() is also true, composer.T() runs instead of the whole list. Flags 17
                // gives 17, and the entries are always built. Every case starts with this same
                // test.
                if (((flagsArg as Number).toInt() and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // The list is cast without a check, so an element of another type throws
                    // ClassCastException when the loop reaches it.
                    for (item in items as List<PermissionModeOption>) {
                        val text = Z.g_2.b(1899051011, ItemLabelContent(5, item), composer)
                        composer.Z(1519550242)
                        val onSelect = this.onSelect
                        // The stored action is rebuilt when g reports a change to onSelect or to
                        // the option, or when the slot read by O still holds R.m_2.a. Otherwise
                        // the action from the previous pass is reused, so the same instance stays
                        // while the inputs stay equal.
                        val changed = composer.g(onSelect) or composer.g(item)
                        var onClick = composer.O()
                        if (changed || onClick == R.m_2.a) {
                            // Option entries use SelectAction case 2, and their labels come from
                            // ItemLabelContent case 5.
                            onClick = SelectAction(onSelect, item, selection, 2)
                            composer.j0(onClick)
                        }
                        // Paired with the Z call above. Every composer.Z in this class has its own
                        // later composer.q(false), and in the empty-list branch of the last case
                        // the pairs nest.
                        composer.q(false)
                        O.t_2.b(
                            text,
                            onClick as Function0<Unit>,
                            androidx.compose.ui.platform.a_2.a(d0.n_2.b, "chat-permission-mode-" + item.id),
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            6,
                            504,
                        )
                    }
                }
            }
            1 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // The leading entry takes its fixed text from
                    // ChatAgentLabels.firstAgentItemText. It is emitted before the loop, so it
                    // shows even when there are no agents.
                    val leadingText = ChatAgentLabels.firstAgentItemText
                    composer.Z(-566492333)
                    val onSelect = this.onSelect
                    // Only onSelect is checked for the leading action, because its ClearTextAction
                    // takes no item. It is rebuilt when onSelect changes or when the slot still
                    // holds R.m_2.a.
                    val changed = composer.g(onSelect)
                    var clearAction = composer.O()
                    // Read once, then compared against for the leading action and for every agent
                    // entry's slot.
                    val empty = R.m_2.a
                    if (changed || clearAction == empty) {
                        clearAction = ClearTextAction(onSelect, selection, 0)
                        composer.j0(clearAction)
                    }
                    composer.q(false)
                    O.t_2.b(
                        leadingText,
                        clearAction as Function0<Unit>,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        composer,
                        6,
                        508,
                    )
                    for (item in items as List<ChatAgent>) {
                        // Agent labels come from AgentLabel case 1, and clicks build
                        // SelectAgentAction case 0 with the same onSelect as the leading entry.
                        val text = Z.g_2.b(-15083147, AgentLabel(item, 1), composer)
                        composer.Z(102507651)
                        val itemChanged = composer.g(onSelect) or composer.g(item)
                        var onClick = composer.O()
                        if (itemChanged || onClick == empty) {
                            onClick = SelectAgentAction(onSelect, item, selection, 0)
                            composer.j0(onClick)
                        }
                        composer.q(false)
                        O.t_2.b(
                            text,
                            onClick as Function0<Unit>,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            6,
                            508,
                        )
                    }
                }
            }
            2 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // Same structure as the agent case but for plain strings. The leading text
                    // comes from ChatAgentLabels.firstStringItemText with ClearTextAction case 1,
                    // followed by one entry per string.
                    val leadingText = ChatAgentLabels.firstStringItemText
                    composer.Z(-621822928)
                    val onSelect = this.onSelect
                    val changed = composer.g(onSelect)
                    var clearAction = composer.O()
                    val empty = R.m_2.a
                    if (changed || clearAction == empty) {
                        clearAction = ClearTextAction(onSelect, selection, 1)
                        composer.j0(clearAction)
                    }
                    composer.q(false)
                    O.t_2.b(
                        leadingText,
                        clearAction as Function0<Unit>,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        composer,
                        6,
                        508,
                    )
                    for (item in items as List<String>) {
                        // The string itself is both the label source, through StringLambda2 case
                        // 5, and the value given to ChangeTextAction case 0.
                        val text = Z.g_2.b(-1414073191, StringLambda2(item, 5), composer)
                        composer.Z(-1238906563)
                        val itemChanged = composer.g(onSelect) or composer.g(item)
                        var onClick = composer.O()
                        if (itemChanged || onClick == empty) {
                            onClick = ChangeTextAction(onSelect, item, selection, 0)
                            composer.j0(onClick)
                        }
                        composer.q(false)
                        O.t_2.b(
                            text,
                            onClick as Function0<Unit>,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            6,
                            508,
                        )
                    }
                }
            }
            3 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // URL targets have no leading entry, so an empty list emits nothing at all.
                    for (item in items as List<UrlTarget>) {
                        val text = Z.g_2.b(1865024514, ItemLabelContent(7, item), composer)
                        composer.Z(-2008869333)
                        val onSelect = this.onSelect
                        // This is the only case that checks the item with composer.i instead of g;
                        // onSelect is still checked with g.
                        val changed = composer.g(onSelect) or composer.i(item)
                        var onClick = composer.O()
                        if (changed || onClick == R.m_2.a) {
                            // UrlAction is built from onSelect, the target and selection, and
                            // takes no case index.
                            onClick = UrlAction(onSelect, item, selection)
                            composer.j0(onClick)
                        }
                        composer.q(false)
                        O.t_2.b(
                            text,
                            onClick as Function0<Unit>,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            6,
                            508,
                        )
                    }
                }
            }
            4 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // Each pair must hold two Strings, or the casts throw. second supplies the
                    // label and first is the value passed to ChangeTextAction case 7. For the pair
                    // ("a", "Alpha"), the label is built from "Alpha" and a click action is built
                    // with "a".
                    for (pair in items as List<Pair<*, *>>) {
                        val first = pair.first as String
                        val second = pair.second as String
                        val text = Z.g_2.b(880791049, StringLambda2(second, 18), composer)
                        composer.Z(-702104761)
                        val onSelect = this.onSelect
                        // Only first is passed to g, because second never reaches the action. A
                        // pair whose second changes while first stays equal keeps its old action.
                        val changed = composer.g(onSelect) or composer.g(first)
                        var onClick = composer.O()
                        if (changed || onClick == R.m_2.a) {
                            onClick = ChangeTextAction(onSelect, first, selection, 7)
                            composer.j0(onClick)
                        }
                        composer.q(false)
                        O.t_2.b(
                            text,
                            onClick as Function0<Unit>,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            6,
                            508,
                        )
                    }
                }
            }
            else -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 0x11) == 16 && composer.E()) {
                    composer.T()
                } else {
                    // The workspace case takes its leading text from
                    // ComposableLambdaCache2.leadingItemText and uses ClearTextAction case 3.
                    val leadingText = ComposableLambdaCache2.leadingItemText
                    composer.Z(-1574913427)
                    val onSelect = this.onSelect
                    val changed = composer.g(onSelect)
                    var clearAction = composer.O()
                    val empty = R.m_2.a
                    if (changed || clearAction == empty) {
                        clearAction = ClearTextAction(onSelect, selection, 3)
                        composer.j0(clearAction)
                    }
                    composer.q(false)
                    O.t_2.b(
                        leadingText,
                        clearAction as Function0<Unit>,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        composer,
                        6,
                        508,
                    )
                    // This extra Z and q pair wraps only the empty-list check. It is closed before
                    // the loop whether or not the placeholder is emitted.
                    composer.Z(-1574909507)
                    val list = items
                    if (list.isEmpty()) {
                        // Disabled placeholder item shown when there is nothing to pick.
                        val emptyText = ComposableLambdaCache2.emptyItemText
                        composer.Z(-1574904152)
                        var dismissAction = composer.O()
                        // No change check is made here. The FileNodeMapper with selection and case
                        // 28 is built only while the slot still holds R.m_2.a, and is reused after
                        // that.
                        if (dismissAction == empty) {
                            dismissAction = FileNodeMapper(selection, 28)
                            composer.j0(dismissAction)
                        }
                        composer.q(false)
                        O.t_2.b(
                            emptyText,
                            dismissAction as Function0<Unit>,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            196662,
                            476,
                        )
                    }
                    composer.q(false)
                    // The loop runs over the same list. An empty list shows the leading entry and
                    // the placeholder; a non-empty list shows the leading entry and one entry per
                    // workspace, with no placeholder.
                    for (item in list as Iterable<WorkspaceRef>) {
                        val text = Z.g_2.b(-529249907, WorkspaceLabel(item, 1), composer)
                        composer.Z(848693188)
                        val itemChanged = composer.g(onSelect) or composer.g(item)
                        var onClick = composer.O()
                        if (itemChanged || onClick == empty) {
                            // Workspace entries use SelectAction case 11, and their labels come
                            // from WorkspaceLabel case 1.
                            onClick = SelectAction(onSelect, item, selection, 11)
                            composer.j0(onClick)
                        }
                        composer.q(false)
                        O.t_2.b(
                            text,
                            onClick as Function0<Unit>,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            6,
                            508,
                        )
                    }
                }
            }
        }
        // Returns Unit whichever case ran.
        return Unit
    }
}
