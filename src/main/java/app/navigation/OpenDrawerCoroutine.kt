package app.navigation

import androidx.compose.material3.DrawerState

/**
 * Abre el drawer de navegación lateral.
 */
internal suspend fun openDrawerCoroutine(drawerState: DrawerState) {
    // Suspends until the open animation finishes or is interrupted.
    drawerState.open()
}
