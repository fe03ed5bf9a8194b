/*
 * Renders one lazy-list row per index and picks the row type by kind. With kind 0 it treats the
 * item as a PageItem and hands all four stored arguments, cast to lambdas, to
 * ItemListContent.PageItemRow. With any other kind it treats the item as a ModelItem, works out
 * whether it is selected and passes remembered handlers to AppIcons.ModelListItem. The list calls
 * it as a Function4 with scope, index, composer and changed flags, and it may skip the row when
 * nothing changed.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.runtime.AppIcons

class LazyItemRenderer(
    private val items: List<*>,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val firstCallback: Function<*>,
    private val secondCallback: Function<*>,
    private val kind: Int,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Mark scope and index as changed or unchanged, then skip if nothing changed.
        var dirty = changed
        // The composer is asked only when the caller left these bits clear. For example, changed =
        // 0 with an unchanged scope adds 2.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The mask keeps bits 0x80, 0x10, 0x02 and 0x01, and 146 needs the first three set and
        // 0x01 clear. With changed = 0 and nothing changed, dirty is 18, so the row is not skipped
        // unless the caller passed 0x80.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        when (kind) {
            0 -> {
                // The items must match kind, because a different type at this index makes the cast
                // throw.
                val item = items[index] as PageItem
                composer.startReplaceGroup(1599856399)
                ItemListContent.PageItemRow(
                    item,
                    firstArg as (Any?, Any?, Any?) -> Unit,
                    secondArg as (Any?) -> Unit,
                    firstCallback as (Any?) -> Unit,
                    secondCallback as (Any?) -> Unit,
                    composer,
                    0,
                )
                composer.endReplaceGroup()
            }
            else -> {
                val item = items[index] as ModelItem
                composer.startReplaceGroup(1107830249)
                val model = item.model
                // Both ids must match. A null firstArg matches only a null provider id.
                val selected = item.provider.id == (firstArg as String?) && item.model.id == (secondArg as String?)

                // Handlers are remembered per callback and item.
                composer.startReplaceGroup(-1626823566)
                val onSelect = firstCallback as Function2<*, *, *>
                val selectChanged = composer.changed(onSelect) or composer.changedInstance(item)
                var selectHandler = composer.rememberedValue()
                // The handler is rebuilt when the callback or item changes, or when nothing is
                // remembered yet. Otherwise the same instance is reused on recomposition.
                if (selectChanged || selectHandler === Composer.Empty) {
                    selectHandler = ItemActionHandler(onSelect, item, 0)
                    composer.updateRememberedValue(selectHandler)
                }
                composer.endReplaceGroup()

                composer.startReplaceGroup(-1626820331)
                val onContextMenu = secondCallback as Function2<*, *, *>
                val contextMenuChanged = composer.changed(onContextMenu) or composer.changedInstance(item)
                var contextMenuHandler = composer.rememberedValue()
                if (contextMenuChanged || contextMenuHandler === Composer.Empty) {
                    contextMenuHandler = ItemActionHandler(onContextMenu, item, 1)
                    composer.updateRememberedValue(contextMenuHandler)
                }
                composer.endReplaceGroup()

                AppIcons.ModelListItem(
                    model,
                    selected,
                    true,
                    selectHandler as () -> Unit,
                    contextMenuHandler as () -> Unit,
                    composer,
                    384,
                )
                // This closes the group opened before reading the model, after both inner handler
                // groups have closed.
                composer.endReplaceGroup()
            }
        }
    }
}
