package app.navigation

import androidx.navigation.NavHostController
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Leaves the schedule detail screen when its schedule no longer exists (deleted, or a stale link). */
class MissingScheduleEffect(
    private val navController: NavHostController,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        navController.popBackStack()
    }
}
