/*
 * Submits an auth code, then either reports success through the callbacks or records an error
 * message and clears the loading flag.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import app.runtime.GitCloneResult

suspend fun submitAuthCodeCoroutine(
    submitAction: suspend (String) -> GitCloneResult,
    code: String,
    onSuccess: (String?) -> Unit,
    onDone: () -> Unit,
    errorFormat: String,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>
) {
    val result = submitAction(code)
    // Exit code 0 alone means success; on that path loadingState and errorState are left
    // unchanged.
    if (result.exitCode == 0) {
        onSuccess(result.serverPath)
        onDone()
    } else {
        // Report the last non-blank output line, or the formatted exit code when there is none.
        var msg: String? = null
        for (line in result.output.lineSequence()) {
            if (!line.isBlank()) msg = line
        }
        errorState.value = msg ?: String.format(errorFormat, result.exitCode)
        loadingState.value = false
    }
}
