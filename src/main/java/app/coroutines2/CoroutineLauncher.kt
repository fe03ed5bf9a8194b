package app.coroutines2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * `scope.launch(context, start, block)` in the form compiled code calls it: [block] is a compiled
 * suspend lambda taking the scope, bit 1 of [defaults] keeps the default context and bit 2 the
 * default start.
 */
object CoroutineLauncher {
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, defaults: Int): Job {
        @Suppress("UNCHECKED_CAST")
        return scope.launch(
            if (defaults and 1 != 0 || context == null) EmptyCoroutineContext else context,
            if (defaults and 2 != 0 || start == null) CoroutineStart.DEFAULT else start,
            block as suspend CoroutineScope.() -> Unit,
        )
    }

    @JvmStatic
    fun v(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, defaults: Int): Job =
        launch(scope, context, start, block, defaults)
}

typealias CoroutineBuilders = CoroutineLauncher

typealias TaskScope = CoroutineScope

typealias LaunchedJob = Job

/** The shared dispatchers, under the name the compiled code reads them by. */
object DispatcherRegistry {
    val default: CoroutineDispatcher get() = Dispatchers.Default
}
