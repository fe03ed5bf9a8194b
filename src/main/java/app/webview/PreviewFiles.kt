/*
 * Watches a directory tree for changes to web-preview files by fingerprinting it. awaitStableFile
 * takes a baseline fingerprint on the IO dispatcher, then after each sleep recomputes it; on a
 * difference it waits 500 ms, re-baselines and calls onStable. computeTreeFingerprint walks the
 * tree, skips IGNORED_DIRECTORIES and non-preview extensions, and folds path, size and
 * modification time into a rolling hash.
 */
package app.webview

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal object PreviewFiles {
    val PREVIEW_EXTENSIONS = setOf(
        "html", "htm", "css", "js", "mjs", "cjs", "jsx", "ts", "tsx",
        "vue", "svelte", "json", "svg", "png", "jpg", "jpeg", "gif", "webp",
        "avif", "ico", "woff", "woff2", "ttf", "otf", "wasm", "map", "xml", "txt",
    )
    val IGNORED_DIRECTORIES = setOf(
        "node_modules", ".git", "build", "dist", ".gradle", ".idea",
        ".next", ".nuxt", "target", "__pycache__", ".venv", "venv",
        "coverage", "out",
    )
    /**
     * Files walked after this count leave the hash unchanged, so edits to them go unnoticed.
     */
    private const val MAX_SCANNED_FILES = 4_000

    // Polls the tree fingerprint every stableForMs and calls onStable once a detected change has settled.
    internal suspend fun awaitStableFile(file: File, stableForMs: Long, onStable: () -> Unit) {
        var lastFingerprint = withContext(Dispatchers.IO) { computeTreeFingerprint(file) }
        // Loops until the calling coroutine is cancelled, which delay observes.
        while (true) {
            delay(stableForMs)
            val currentFingerprint = withContext(Dispatchers.IO) { computeTreeFingerprint(file) }
            if (currentFingerprint != lastFingerprint) {
                // Give pending writes time to finish before taking the new fingerprint.
                delay(500)
                lastFingerprint = withContext(Dispatchers.IO) { computeTreeFingerprint(file) }
                onStable()
            }
        }
    }

    // Hashes relative path, size and modification time of up to MAX_SCANNED_FILES preview files.
    internal fun computeTreeFingerprint(rootDir: File): Long {
        var h = 1125899906842597L
        var n = 0
        // onEnter also runs for rootDir itself, so a root named like an ignored directory yields
        // the seed value.
        rootDir.walk()
            .onEnter { dir -> dir.name !in IGNORED_DIRECTORIES }
            .filter { it.isFile && it.extension.lowercase() in PREVIEW_EXTENSIONS }
            .forEach { file ->
                if (n >= MAX_SCANNED_FILES) return h
                h = 31 * h + file.relativeTo(rootDir).invariantSeparatorsPath.hashCode()
                h = 31 * h + file.length()
                h = 31 * h + file.lastModified()
                n++
            }
        return h
    }
}
