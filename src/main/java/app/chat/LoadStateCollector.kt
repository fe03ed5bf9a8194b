package app.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Charge l'état de session hors du thread principal et le publie avec l'indicateur « chargé ». */
class LoadStateCollector(
    private val store: SessionStateStore,
    private val context: Context,
) {
    suspend fun collect(result: MutableState<Pair<Boolean, AppSessionState?>?>) {
        // The load runs on Dispatchers.IO; result is set only after it returns, with true even
        // when the state is null.
        result.value = true to withContext(Dispatchers.IO) {
            loadSessionState(this@LoadStateCollector.store, this@LoadStateCollector.context)
        }
    }
}
