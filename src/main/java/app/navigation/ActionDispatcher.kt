/*
 * Acts as a single callable whose behaviour is fixed by the kind chosen at construction. Kinds 0
 * through 7 treat the argument as a NavOptionsBuilder, switch on launchSingleTop and return Unit.
 * Any other kind returns Unit without touching the argument.
 */
package app.navigation

import androidx.navigation.NavOptionsBuilder
import app.settings3.GitHubRepo

class ActionDispatcher(
    private val kind: Int
) : (Any?) -> Any? {
    override operator fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            1 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            2 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            3 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            4 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            5 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            6 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            7 -> { val n = value as NavOptionsBuilder; n.launchSingleTop = true; Unit }
            // This is the only branch that returns something other than Unit, so callers built
            // with kind 8 get the repo's id back.
            8 -> { val repo = value as GitHubRepo; repo.id }
            else -> Unit
        }
    }
}
