/*
 * Fetches release JSON from the configured endpoint and picks the archive that matches an Android
 * ABI. It then checks that archive's digest, size and download URL and returns it as a versioned
 * AntigravityRelease. The constructor rejects any non-HTTPS endpoint that is not a loopback host.
 * release makes a blocking OkHttp call and reports every rejection as an exception, so callers
 * must run it off the main thread.
 */
package app.runtime

import java.io.IOException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

internal class AntigravityReleaseClient(
    private val httpClient: OkHttpClient,
    private val endpoint: HttpUrl,
) {
    init {
        // Plain HTTP is accepted only for the three hosts in LOOPBACK_HOSTS, and any other host
        // without HTTPS fails construction with IllegalArgumentException.
        require(endpoint.isHttps || endpoint.host in LOOPBACK_HOSTS) {
            "Antigravity release API must use HTTPS"
        }
    }

    @Throws(IOException::class)
    fun release(androidAbi: String): AntigravityRelease {
        // Only the two keys in ARCHIVE_BY_ABI are accepted, so an ABI such as "armeabi-v7a" throws
        // here before any network request is made.
        val archiveName = checkNotNull(ARCHIVE_BY_ABI[androidAbi]) {
            "Antigravity official Linux release does not support ABI $androidAbi"
        }
        val releaseRequest = Request.Builder().url(endpoint).build()
        val release = httpClient.newCall(releaseRequest).execute().use { response ->
            if (!response.isSuccessful) error("Antigravity release lookup failed with HTTP ${response.code}")
            json.decodeFromString<GitHubRelease>(response.bodyUtf8())
        }
        // singleOrNull yields null both when no asset has the name and when several do, so
        // duplicate names are rejected too.
        val asset = checkNotNull(release.assets.singleOrNull { it.name == archiveName }) {
            "Antigravity release does not publish $archiveName"
        }
        // The digest must be "sha256:" followed by exactly 64 lowercase hex characters, so an
        // uppercase digest or an empty one fails.
        require(SHA256_PATTERN.matches(asset.digest)) {
            "Antigravity release asset has no SHA-256 digest"
        }
        require(asset.size > 0L) { "Antigravity release asset has no size" }
        // A URL that does not parse is turned into an IOException, matching the @Throws contract.
        val downloadUrl = runCatching { asset.downloadUrl.toHttpUrl() }.getOrElse { error ->
            throw IOException("Antigravity release asset URL is invalid", error)
        }
        require(downloadUrl.scheme == "https" && downloadUrl.host == "github.com") {
            "Antigravity release asset host is not allowed"
        }
        // The owner, repository, "releases" and "download" segments must match exactly, and the
        // segment after them (the tag) may be anything.
        require(downloadUrl.encodedPathSegments.take(4) == listOf("google-deepmind", "antigravity-cli", "releases", "download")) {
            "Antigravity release asset path is not allowed"
        }
        require(downloadUrl.pathSegments.last() == archiveName) { "Antigravity release asset name changed" }
        return AntigravityRelease(
            version = Regex("""\d+\.\d+\.\d+""").find(release.name)?.value
                ?: error("Antigravity release name does not contain a version"),
            asset = AntigravityAsset(
                url = downloadUrl.toString(),
                sha256 = asset.digest.removePrefix("sha256:"),
                sizeBytes = asset.size,
                name = archiveName,
            ),
        )
    }

    /**
     * Unknown keys are ignored so that the many other fields in the release JSON do not fail
     * decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    private data class GitHubRelease(
        val name: String,
        val assets: List<GitHubAsset>,
    )

    /**
     * None of these fields has a default, so if any asset lacks a digest or size, decoding the
     * whole release fails.
     */
    @Serializable
    private data class GitHubAsset(
        val name: String,
        @SerialName("browser_download_url") val downloadUrl: String,
        val digest: String,
        val size: Long,
    )

    private companion object {
        val SHA256_PATTERN = Regex("""^sha256:[a-f0-9]{64}$""")
        val LOOPBACK_HOSTS = setOf("127.0.0.1", "localhost", "::1")
        val ARCHIVE_BY_ABI = mapOf(
            "arm64-v8a" to "agy_cli_linux_arm64.tar.gz",
            "x86_64" to "agy_cli_linux_x64.tar.gz",
        )
    }
}
