package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * Registers a destination whose content is written in compiled form: an object taking the
 * animation scope, the back stack entry, the Composer and the change flags.
 */
@Suppress("UNCHECKED_CAST")
fun NavGraphBuilder.composable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, *>,
) = composable(route, arguments, content = content as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)

