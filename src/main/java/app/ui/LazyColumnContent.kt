package app.ui

import app.chat.ComposeContentLambda
import app.chat.IndexedListMapper
import app.chat.ItemContentLambda
import app.chat.LazyItemsContent
import composable.ContentLambda
import functions.Action0
import functions.Callback1
import lazy.ListScope
import result.UnitValue
import runtime.StateHolder

/**
 * Content lambda for a LazyColumn that lists the directories of [state].
 *
 * @property showTopItem       when false, the item built from [headerContent] comes first
 * @property state             state containing the directory list and loading flags
 * @property headerContent     passed to the first item when [showTopItem] is false
 * @property headerRes         passed to the item shown while device storage is unavailable
 * @property itemContent       composable rendered for each directory entry
 */
class LazyColumnContent(
    val showTopItem: Boolean,
    val state: FolderPickerState,
    val headerContent: Action0,
    val headerRes: StateHolder,
    val itemContent: Callback1,
) : Callback1 {

    /**
     * Items are emitted in a fixed order: an optional header, an optional storage notice, one item
     * per directory, then an optional empty-list item. The order of these calls is the on-screen
     * order.
     */
    override fun invoke(p1: Any?): Any? {
        val lazyScope = p1 as ListScope
        if (!showTopItem) {
            lazyScope.item(
                content = ContentLambda(-937873342, ItemContentLambda(1, headerContent), true),
            )
        }
        // This needs showTopItem to be true, so it never adds a second item alongside the header
        // item. At most one of the two leading items appears.
        if (showTopItem && !state.deviceStorageAvailable) {
            lazyScope.item(
                content = ContentLambda(266515769, ComposeContentLambda(headerRes, 8), true),
            )
        }
        val directories = state.directories
        // The count, key mapper, lookup and content all index the same directories list, so they
        // stay in step.
        lazyScope.items(
            directories.size,
            IndexedListMapper(21, MappingFunction(4), directories),
            ListItemLookup(4, directories),
            ContentLambda(
                -632812321,
                LazyItemsContent(3, itemContent, directories),
                true,
            ),
        )
        // This reads state.directories again rather than the local list. It is shown only once
        // loading has finished, so an empty list that is still loading adds nothing.
        if (state.directories.isEmpty() && !state.isLoading) {
            lazyScope.item(content = ComposableLambdas.emptyListItem)
        }
        return UnitValue.INSTANCE
    }
}
