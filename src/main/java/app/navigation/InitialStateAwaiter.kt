package app.navigation

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.first

internal class InitialStateAwaiter(
    private val application: AndCodeApplication,
) {
    // Suspends until the config state passes the filter.
    suspend operator fun invoke() {
        // Returns on the first state the filter accepts; suspends indefinitely otherwise.
        application.configLoader().state.first(ConfigStateFilter(2)::invoke)
    }
}
