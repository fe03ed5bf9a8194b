/*
 * Renders one chat list entry inside a Box layout node. It takes the item at the given index and
 * derives an optional MessageActionTarget, attaching long-press handling only when a target
 * exists. It then passes the item and cached callbacks to renderChatItem. A long press stores the
 * target into onExpand; the expanded-set and selected-id states are updated through StateSetter
 * callbacks, and actions go through an ActionForwarder that wraps onAction. Every pass must open
 * and close the groups, the node and the remembered slots in the same order, or the cached values
 * land in the wrong slots.
 */
package app.chat

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import app.util.ActionForwarder

class PartListItem(
    val items: List<Identifiable2>,
    val showCurrent: Boolean,
    val uiState: ChatUiState,
    val currentId: String?,
    val onExpand: MutableState<MessageActionTarget?>,
    val onSelect: () -> Unit,
    val onAction: (MessageActionTarget) -> Unit,
    val expandedState: MutableState<Set<String>>,
    val selectedState: MutableState<String?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyItemScope: LazyItemScope, index: Int, composer: Composer, matches: Int) {
        // Fills in only the change bits the caller left empty: 4 (changed) or 2 (same) for the
        // scope, and 32 or 16 for the index. With both unchanged and bit 128 from the caller,
        // dirty and 0x93 equals 146, and a skipping composer jumps past the row.
        var dirty = matches
        if ((matches and 6) == 0) {
            dirty = (if (composer.changed(lazyItemScope)) 4 else 2) or matches
        }
        if ((matches and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val current = items[index]
            composer.startReplaceGroup(1595649110)
            // Only user messages and message bodies get a target. A user message is revertable
            // only when showCurrent is true, uiState.isWorking is false and its id equals
            // currentId; for example, a matching id while work is running gives false. Message
            // bodies copy their part text and are never revertable. The other item types yield
            // null and get no click handling.
            val target = when (current) {
                is UserMessage -> MessageActionTarget(
                    messageId = current.message.id,
                    copyable = current.message.plainText(),
                    revertable = showCurrent && !uiState.isWorking && current.message.id == currentId
                )
                is MessageBody -> MessageActionTarget(
                    messageId = current.messageId,
                    copyable = current.part.text,
                    revertable = false
                )
                is TodoList, is NoticeItem, is DividerItem, is SystemItem, is ActivityItem -> null
            }
            composer.startReplaceGroup(1298439473)
            var modifier: Modifier = Modifier
            if (target != null) {
                composer.startReplaceGroup(1298449366)
                val targetChanged = composer.changed(target)
                // The long-press handler is rebuilt when the target compares as changed, so the
                // stored handler carries the latest target.
                var onLongClick = composer.rememberedValue()
                if (targetChanged || onLongClick == Composer.Empty) {
                    onLongClick = SetTargetAction(target, 1, onExpand)
                    composer.updateRememberedValue(onLongClick)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1298447226)
                // The tap handler has no key, so the NoOpAction.instance stored on the first pass
                // is kept for as long as the row lives.
                var onClick = composer.rememberedValue()
                if (onClick == Composer.Empty) {
                    onClick = NoOpAction.instance
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                modifier = modifier.combinedClickable(
                    onLongClick = onLongClick as () -> Unit,
                    onClick = onClick as () -> Unit
                )
            }
            composer.endReplaceGroup()

            // Box layout node wrapping the item
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            // The modifier, which carries the combined click handling when a target exists, is
            // materialized here and later set on the node.
            val materialized = composer.materializeModifier(modifier)
            val factory = ComposeUiNode.Constructor
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written to the node only when the node is new or the hash differs
            // from the remembered one.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)

            composer.startReplaceGroup(-1508480721)
            // Both StateSetter callbacks are remembered without keys: they are created on the
            // first pass and then reused as they are.
            var onToggleExpanded = composer.rememberedValue()
            if (onToggleExpanded == Composer.Empty) {
                onToggleExpanded = StateSetter(expandedState, 0)
                composer.updateRememberedValue(onToggleExpanded)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1508478131)
            var onSelectItem = composer.rememberedValue()
            if (onSelectItem == Composer.Empty) {
                onSelectItem = StateSetter(selectedState, 1)
                composer.updateRememberedValue(onSelectItem)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1508475380)
            val action = onAction
            // The forwarder is rebuilt whenever onAction compares as changed, so actions reach the
            // callback passed in on this pass.
            val actionChanged = composer.changed(action)
            var forwardAction = composer.rememberedValue()
            if (actionChanged || forwardAction == Composer.Empty) {
                forwardAction = ActionForwarder(3, action)
                composer.updateRememberedValue(forwardAction)
            }
            composer.endReplaceGroup()
            renderChatItem(
                current,
                onToggleExpanded as (String) -> Unit,
                onSelectItem as (String) -> Unit,
                onSelect,
                forwardAction as (MessageActionTarget) -> Unit,
                composer,
                432
            )
            // endNode closes the node opened by startReusableNode before the outer replace group
            // closes, the reverse of the opening order.
            composer.endNode()
            composer.endReplaceGroup()
        }
    }
}
