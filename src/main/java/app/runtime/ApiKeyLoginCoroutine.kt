/*
 * Logs the CLI in with an API key by piping the trimmed key into a `login --with-api-key` process.
 * It waits up to 30 seconds and calls completeLogin only when the exit code is 0. Every failure is
 * returned as a failed Result rather than thrown.
 */
package app.runtime

import java.io.File
import java.util.concurrent.TimeUnit

/** 入力済みAPI keyでCLIへログインし、完了後の処理を行います。 */
public suspend fun CodexLoginRunner.loginWithApiKey(apiKey: String): Result<Unit> = runCatching {
    val account = accountProvider() ?: error(resources.context.getString(R.string.codex_account_context_unavailable))
    require(KeyValidation.isValid(apiKey.trim())) { resources.context.getString(R.string.auth_api_key_invalid) }
    val logs = File(baseDir, "logs").apply { mkdirs() }
    val logFile = File.createTempFile("codex-login-", ".log", logs)
    try {
        val loginProcess = newProcess(account, listOf("login", "--with-api-key"))
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.to(logFile))
            .start()
        // Closing the stream after the newline signals end of input, so the process does not wait
        // for more.
        loginProcess.outputStream.use { it.write((apiKey.trim() + "\n").toByteArray(Charsets.UTF_8)) }
        // On timeout the process is killed and the login fails without reading the log.
        if (!loginProcess.waitFor(30L, TimeUnit.SECONDS)) {
            loginProcess.destroyForcibly()
            error(resources.processFailed())
        }
        // The combined process output is appended to the error message before the finally block
        // deletes the log.
        check(loginProcess.exitValue() == 0) { "${resources.processFailed()}: ${logFile.readText().trim()}" }
    } finally {
        logFile.delete()
    }
    completeLogin()
}
