/*
 * Wraps navigation steps on one NavHostController behind a single-argument function, with the kind
 * choosing the step. Kind 0 is a NavOptionsBuilder block to pass to navigate. The other kinds
 * navigate to a route built from the argument.
 */
package app.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.assistant.actions.RouteUrlCodec
import app.settings3.AssetConfig as LegalDocument

internal class NavigationAction2(
    private val navController: NavHostController,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // Clears the back stack down to the graph's start destination.
                val builder = arg as NavOptionsBuilder
                builder.popUpTo(navController.graph.findStartDestination().id) {
                    inclusive = true
                }
                // With launchSingleTop, navigating to a destination already on top reuses it
                // instead of stacking a copy.
                builder.launchSingleTop = true
            }
            1 -> navController.navigate("schedule-detail/${RouteUrlCodec.encode(arg as String)}", ActionDispatcher(5)::invoke)
            // Kinds 2 and 3 build the same edit route and differ only in the options block they
            // pass.
            2 -> navController.navigate("schedule-edit?scheduleId=${RouteUrlCodec.encode(arg as String)}", ActionDispatcher(6)::invoke)
            3 -> navController.navigate("schedule-edit?scheduleId=${RouteUrlCodec.encode(arg as String)}", ActionDispatcher(7)::invoke)
            4 -> navController.navigate("settings-legal-document/${(arg as LegalDocument).name}")
            else -> navController.navigate(RouteUrlCodec.urlRoute(arg as String))
        }
    }
}
