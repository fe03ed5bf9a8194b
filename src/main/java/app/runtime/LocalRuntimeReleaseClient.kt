package app.runtime

import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * Finds what the local runtime installs: the newest OpenCode release for the device (GitHub's
 * release API, whose assets carry a `sha256:` digest) and the current Alpine mini root filesystem
 * (Alpine's `latest-releases.yaml`, which lists each file's sha256). Both endpoints are parameters
 * so a local server can stand in for them.
 */
class LocalRuntimeReleaseClient(
    private val httpClient: OkHttpClient,
    private val openCodeReleaseUrl: String = "https://api.github.com/repos/sst/opencode/releases/latest",
    private val alpineReleasesUrl: String = "https://dl-cdn.alpinelinux.org/alpine/latest-stable/releases/",
) {
    private val json = Json { ignoreUnknownKeys = true }

    /** The newest OpenCode release with its musl Linux build for [abi]. */
    fun latest(abi: String): LocalRuntimeRelease {
        val arch = OPEN_CODE_ARCH[abi] ?: throw IllegalArgumentException("Local runtime does not support ABI $abi")
        val release = json.decodeFromString(GitHubReleaseDto.serializer(), get(openCodeReleaseUrl))
        val names = listOf("opencode-linux-$arch-musl.tar.gz", "opencode-linux-$arch-musl.zip")
        val asset = names.firstNotNullOfOrNull { name -> release.assets.singleOrNull { it.name == name } }
            ?: throw IOException("OpenCode ${release.tagName} publishes no musl build for $arch")
        val digest = asset.digest?.removePrefix("sha256:")
        require(digest != null && LocalRuntimeArchitecture.Sha256Pattern.matches(digest)) {
            "OpenCode release asset has no SHA-256 digest"
        }
        return LocalRuntimeRelease(
            version = normalizeVersion(release.tagName),
            releaseNotes = release.body.orEmpty(),
            asset = LocalRuntimeAsset(asset.name, asset.downloadUrl, digest, asset.size),
        )
    }

    /** The Alpine mini root filesystem for [abi]: its version and the file with its sha256. */
    fun alpine(abi: String): Pair<String, LocalRuntimeAsset> {
        val arch = ALPINE_ARCH[abi] ?: throw IllegalArgumentException("Local runtime does not support ABI $abi")
        val base = alpineReleasesUrl.trimEnd('/') + "/" + arch + "/"
        val entry = parseYamlList(get(base + "latest-releases.yaml"))
            .firstOrNull { it["flavor"] == "alpine-minirootfs" }
            ?: throw IOException("Alpine publishes no mini root filesystem for $arch")
        val file = entry["file"] ?: throw IOException("Alpine release entry has no file")
        val sha256 = entry["sha256"]?.lowercase()
        require(sha256 != null && LocalRuntimeArchitecture.Sha256Pattern.matches(sha256)) { "Alpine release has no SHA-256" }
        return (entry["version"] ?: file) to LocalRuntimeAsset(file, base + file, sha256, entry["size"]?.toLongOrNull() ?: 0L)
    }

    /** The manifest for this device: one architecture, OpenCode's default port. */
    fun manifest(abi: String): LocalRuntimeManifest {
        val openCode = latest(abi)
        val (alpineVersion, alpine) = alpine(abi)
        return LocalRuntimeManifest(
            schemaVersion = 1,
            runtimeVersion = openCode.version + "+" + alpineVersion,
            openCodeVersion = openCode.version,
            alpineVersion = alpineVersion,
            port = DEFAULT_PORT,
            architectures = mapOf(abi to LocalRuntimeArchitecture(alpine.url, alpine.sha256, openCode.asset.url, openCode.asset.sha256)),
        )
    }

    /** Downloads [url] into [target] and checks its SHA-256; [progress] gets the fraction done. */
    fun download(url: String, sha256: String, target: File, progress: (Float?) -> Unit = {}) {
        target.parentFile?.mkdirs()
        val partial = File(target.parentFile, target.name + ".partial")
        val digest = MessageDigest.getInstance("SHA-256")
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Download of ${url.substringAfterLast('/')} failed with HTTP ${response.code}")
            val body = response.body ?: throw IOException("Empty download")
            val total = body.contentLength()
            var done = 0L
            body.byteStream().use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        done += read
                        progress(if (total > 0) done.toFloat() / total else null)
                    }
                }
            }
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (actual != sha256.lowercase()) {
            partial.delete()
            throw IOException("Checksum mismatch for ${target.name}")
        }
        target.delete()
        if (!partial.renameTo(target)) throw IOException("Unable to move ${target.name} into place")
    }

    private fun get(url: String): String =
        httpClient.newCall(Request.Builder().url(url).header("Accept", "application/json").build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Release lookup failed with HTTP ${response.code}")
            response.body?.string() ?: throw IOException("Empty release lookup response")
        }

    companion object {
        const val DEFAULT_PORT = 4096
        private val OPEN_CODE_ARCH = mapOf("arm64-v8a" to "arm64", "x86_64" to "x64")
        private val ALPINE_ARCH = mapOf("arm64-v8a" to "aarch64", "x86_64" to "x86_64")

        /** The preference (no screen shows it) naming where the release sites are served; unset, their real addresses. */
        const val MIRROR_PREFERENCE = "release_mirror"

        /**
         * [client] with each request for `https://HOST/PATH` sent to `MIRROR/HOST/PATH` while [mirror] gives
         * an address: a stand-in of the release sites (stubs/release-server.mjs) answers there.
         */
        fun mirrored(client: OkHttpClient, mirror: () -> String?): OkHttpClient = client.newBuilder().addInterceptor { chain ->
            val base = mirror()?.toHttpUrlOrNull() ?: return@addInterceptor chain.proceed(chain.request())
            val url = chain.request().url
            val moved = base.newBuilder().addPathSegment(url.host).addEncodedPathSegments(url.encodedPath.removePrefix("/")).encodedQuery(url.encodedQuery).build()
            chain.proceed(chain.request().newBuilder().url(moved).build())
        }.build()

        /** Reads the flat `- key: value` list Alpine's release files use. */
        fun parseYamlList(text: String): List<Map<String, String>> {
            val entries = ArrayList<MutableMap<String, String>>()
            for (line in text.lineSequence()) {
                val trimmed = line.trim()
                if (trimmed == "-" || trimmed.startsWith("- ")) {
                    entries.add(LinkedHashMap())
                }
                val pair = trimmed.removePrefix("-").trim()
                val colon = pair.indexOf(':')
                if (colon > 0 && entries.isNotEmpty()) {
                    entries.last()[pair.substring(0, colon).trim()] = pair.substring(colon + 1).trim().trim('"')
                }
            }
            return entries
        }
    }
}
