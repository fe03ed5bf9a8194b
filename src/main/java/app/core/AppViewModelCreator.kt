package app.core

import androidx.lifecycle.ViewModel
import app.activity.ActivityViewModel
import app.schedule.ScheduleViewModel
import app.settings3.ProviderAuthViewModel
import com.dalvaro.andcode.AndCodeApplication

/**
 * Builds the shell's view models that need only the application: 14 the Codex sign-in of the
 * setup wizard and the Codex page (a finished sign-in reads Codex's account again), 15 the session activity, any
 * other kind the schedules.
 */
class AppViewModelCreator(private val application: AndCodeApplication, private val kind: Int) : () -> ViewModel {
    override fun invoke(): ViewModel = when (kind) {
        14 -> ProviderAuthViewModel(application.codexRuntime(), application.environmentMonitor()::refresh)
        15 -> ActivityViewModel(application)
        else -> ScheduleViewModel(application)
    }
}
