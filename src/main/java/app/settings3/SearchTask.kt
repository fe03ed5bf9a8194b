/*
 * Runs searchFn once with the fixed query, without waiting, storing its results in resultsBox.
 */
package app.settings3

import androidx.compose.runtime.MutableState
import app.install.Language

class SearchTask(
    val searchFn: suspend (Language, String) -> List<Any?>,
    val client: Language,
    val query: String,
    val resultsBox: MutableState<List<Any?>>,
) {

    suspend fun run() {
        resultsBox.value = searchFn(client, query)
    }
}
