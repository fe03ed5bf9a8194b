/*
 * Renders the schedule detail destination. Invoked with a back stack entry and a Composer, it
 * resolves the schedule from the route's scheduleId argument and reads connections and models from
 * shared states. It then remembers its callbacks in the composition and hands everything to
 * ScheduleScreens.detailScreen. The MutableState fields are read on each invocation, so the screen
 * shows their current values.
 */
package app.navigation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.settings3.call
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.assistant.actions.RouteUrlCodec
import app.schedule.ScheduleScreens
import app.schedule.ScheduleViewModel
import schedule.Schedule
import app.agent.status.SessionClient
import app.settings3.SettingsUiState
import app.settings.SettingsViewModel
import app.ui.WorkspaceUiState

internal class ScheduleDetailComposable(
    private val authViewModel: SettingsViewModel,
    private val scheduleViewModel: ScheduleViewModel,
    private val navController: NavHostController,
    private val schedules: MutableState<*>,
    private val connectionsState: MutableState<*>,
    private val settingsState: MutableState<*>,
    private val workspaceState: MutableState<*>,
    private val client: MutableState<*>
) : (Any?, Any?, Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        val entry = p2 as NavBackStackEntry
        val composer = p3 as Composer
        // A missing or blank argument yields null; otherwise the value is passed through
        // RouteUrlCodec.decode.
        val scheduleId = entry.arguments?.getString("scheduleId")
            ?.takeUnless { it.isBlank() }?.let { RouteUrlCodec.decode(it) }
        // An id that is not in the schedules list also leaves schedule null, and detailScreen
        // receives it as is.
        val schedule = scheduleId?.let { id ->
            (schedules.value as List<Schedule>).firstOrNull { it.id == id }
        }
        val connections = connectionsState.value as List<SessionClient>
        val models = (settingsState.value as SettingsUiState).models
        val favoriteModels = (settingsState.value as SettingsUiState).favoriteModels
        val lastUsedModels = (settingsState.value as SettingsUiState).lastUsedModels

        // Each callback is remembered and recreated only when its inputs change.
        composer.startReplaceGroup(-2030585549)
        val authChanged = composer.changedInstance(authViewModel)
        var toggleFavorite = composer.rememberedValue()
        // The callback is rebuilt when authViewModel changed or the stored value is still Composer.Empty.
        // Otherwise the stored one is reused.
        if (authChanged || toggleFavorite === Composer.Empty) {
            toggleFavorite = authViewModel::toggleFavoriteModel
            composer.updateRememberedValue(toggleFavorite)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(-2030582597)
        // Uses `or` instead of `||` so all three changed checks run on every pass;
        // short-circuiting would skip updating their stored comparison values and shift the slots
        // read afterwards.
        val editChanged = composer.changed(scheduleId) or composer.changedInstance(scheduleViewModel) or composer.changedInstance(navController)
        var onEdit = composer.rememberedValue()
        if (editChanged || onEdit === Composer.Empty) {
            // The save call is issued before the back stack is popped, while this screen is still
            // current.
            onEdit = { saved: Schedule -> scheduleViewModel.save(saved); navController.popBackStack(); Unit }
            composer.updateRememberedValue(onEdit)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(-2030568851)
        val backChanged = composer.changedInstance(navController)
        var onBack = composer.rememberedValue()
        if (backChanged || onBack === Composer.Empty) {
            // Keyed only on navController, since the lambda captures nothing else.
            onBack = { navController.popBackStack(); Unit }
            composer.updateRememberedValue(onBack)
        }
        composer.endReplaceGroup()

        composer.call { ScheduleScreens.detailScreen(
            schedule,
            connections,
            models,
            onEdit as (Schedule) -> Unit,
            onBack as () -> Unit,
        ) }
    }
}
