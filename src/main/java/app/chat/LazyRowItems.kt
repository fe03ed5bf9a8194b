package app.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

/**
 * Content of a LazyRow over [items]; variant 0 uses positional keys, any other variant keys
 * each item with [ItemKey].
 */
class LazyRowItems(
  private val variant: Int,
  private val onItem: (Any?) -> Unit,
  private val items: List<Any?>,
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    when (variant) {
      // Positional keys tie item state to the index, so reordering reuses whichever item now sits
      // at it.
      0 -> scope.items(items) { item -> RowItem(0, onItem, item) }
      else -> scope.items(items, key = ItemKey(7)) { item -> RowItem(1, onItem, item) }
    }
  }
}
