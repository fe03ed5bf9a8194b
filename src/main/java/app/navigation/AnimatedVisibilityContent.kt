/*
 * Renders ClaudeScreens.itemList from the stored items, selected keys, selection mode and three
 * callbacks, then returns Unit. The composer argument is cast to R.q_2 and passed through. The
 * scope and changed arguments are never read. flags decides only the fourth argument to itemList.
 */
package app.navigation

import app.settings3.ClaudeScreens

class AnimatedVisibilityContent(
    val items: List<Any?>,
    val selectedKeys: Set<Any?>,
    val selectionMode: Boolean,
    val onItemClick: (Any?) -> Any?,
    val onItemLongClick: (Any?) -> Any?,
    val onDismissRequest: (Any?) -> Any?,
    val flags: Int
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // flags 0 passes false as the fourth argument, and every other value passes true. For
        // example, flags 1 or -1 both take the else branch. A composer argument that is not an
        // R.q_2 throws ClassCastException in either branch.
        when (flags) {
            0 -> {
                ClaudeScreens.itemList(
                    items,
                    selectedKeys,
                    selectionMode,
                    false,
                    onItemClick,
                    onItemLongClick,
                    onDismissRequest,
                    composer as R.q_2,
                    3072
                )
                return Unit
            }
            else -> {
                ClaudeScreens.itemList(
                    items,
                    selectedKeys,
                    selectionMode,
                    true,
                    onItemClick,
                    onItemLongClick,
                    onDismissRequest,
                    composer as R.q_2,
                    3072
                )
                return Unit
            }
        }
    }
}
