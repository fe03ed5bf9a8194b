/*
 * Looks up the latest release on the IO dispatcher. Any failure except cancellation falls back to
 * a pinned archive for the ABI, labelled version 1.5.13.
 */
package app.runtime

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

internal suspend fun resolveAntigravityRelease(
    androidAbi: String,
    httpClient: OkHttpClient,
    releaseEndpoint: HttpUrl,
): AntigravityRelease = try {
    val client = AntigravityReleaseClient(httpClient, releaseEndpoint)
    withContext(Dispatchers.IO) { client.release(androidAbi) }
} catch (cancelled: CancellationException) {
    // Rethrowing keeps coroutine cancellation from being swallowed into the fallback path.
    throw cancelled
} catch (failure: Exception) {
    // 取得に失敗した場合は固定版の配布物へ切り替えます。
    val fallback = when (androidAbi) {
        "arm64-v8a", "aarch64" -> AgyCliArchives.linuxArm64Archive
        "x86_64", "amd64" -> AgyCliArchives.linuxX64Archive
        else -> error("Antigravity official Linux release does not support ABI $androidAbi")
    }
    // The fallback also accepts "aarch64" and "amd64", which the client map does not. An unknown
    // ABI still throws from inside this catch.
    AntigravityRelease(version = "1.5.13", asset = fallback)
}
