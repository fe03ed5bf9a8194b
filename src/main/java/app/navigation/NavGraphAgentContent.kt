package app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.ui.ScreenContentLambda

/** Registers a destination whose content is the settings screen of an agent runtime. */
fun NavGraphBuilder.composable(route: String, content: ScreenContentLambda) =
    composable(route) { entry -> content(this, entry) }
