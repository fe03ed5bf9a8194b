package app.settings3

import androidx.compose.runtime.MutableState
import app.install.Language
import kotlinx.coroutines.delay

class DebouncedSearch(
    val searchFn: suspend (Language, String) -> List<Any?>,
    val client: Language,
    val queryBox: MutableState<String>,
    val resultsBox: MutableState<List<Any?>>,
) {

    // Waits 350 ms, then searches with the query current at that moment.
    suspend fun run() {
        // delay is cancellable, so a run cancelled within 350 ms never calls searchFn.
        delay(350L)
        resultsBox.value = searchFn(client, queryBox.value)
    }
}
