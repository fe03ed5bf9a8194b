package app.navigation

import android.content.Context
import android.widget.Toast
import app.schedule.ScheduleViewModel
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService

/**
 * The scheduled run is started from this action whatever kind is given.
 */
internal class ScheduleToastAction(
    private val viewModel: ScheduleViewModel,
    private val context: Context,
    val kind: Int
) : (String) -> Unit {
    // Every kind starts the schedule right away and shows the same toast.
    override fun invoke(scheduleId: String) {
        val runner = viewModel.runner
        // The service is started with the runner's context, while the toast uses the context
        // passed to this action.
        ScheduleExecutionService.start(runner.context, scheduleId)
        Toast.makeText(context, 2131756081, Toast.LENGTH_SHORT).show()
    }
}
