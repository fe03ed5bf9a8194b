/*
 * Supplies lazy-list item content. Kind 0 renders a count label for the owner's new files, and any
 * other kind renders one for its removed files. Each label is titled with a string resolved
 * through the passed composer.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.chat.StringRes
import app.settings3.UiHelpers
import kotlin.jvm.functions.Function3

class RuntimeSectionItem(
  val owner: FileChangeList,
  val kind: Int,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int): Unit =
    when (kind) {
      0 -> UiHelpers.renderCountLabel(
        StringRes.getString(R.string.changes_new_files, composer),
        owner.newFiles.size,
      )
      else -> UiHelpers.renderCountLabel(
        StringRes.getString(R.string.changes_removed_files, composer),
        owner.removedFiles.size,
      )
    }
}
