package app.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContextLoaderCoroutine(private val owner: SessionState, private val appContext: Context) {
    suspend operator fun invoke(state: MutableState<Any>) {
        // Loading runs on the IO dispatcher; the result is published to the state afterwards
        val e = withContext(Dispatchers.IO, ContextLoaderBlock(owner, appContext))
        // withContext returns to the caller's dispatcher, so the state is written only after
        // loading finishes.
        state.value = e
    }
}
