package app.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import app.di.ServiceDefinitions
import com.dalvaro.andcode.AndCodeApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext

/**
 * Builds the shell's view models that Koin wires ([ServiceDefinitions]): kind 1 the workspaces,
 * any other kind the settings.
 */
class ContextViewModelCreator(
    private val application: AndCodeApplication,
    private val context: Context,
    private val kind: Int,
) : () -> ViewModel {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ViewModel {
        val scope = GlobalContext.get().scopeRegistry.rootScope
        return ServiceDefinitions(if (kind == 1) 4 else 5)(scope, null) as ViewModel
    }
}
