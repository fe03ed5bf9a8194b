package app.install

import java.io.File

/**
 * Downloads and unpacks the archive into a scratch directory, then renames the extracted
 * model into place.
 * [onProgress] receives the current model progress download events.
 *
 * @receiver Model storage manager that handles download, extraction, and installation.
 * @param spec Metadata describing the model to install (directory name, download URL, etc.).
 * @param onProgress Callback invoked with [DownloadEvent] updates during the download.
 * @return A [Result] containing the [File] pointing to the installed model directory,
 *   or an exception describing the failure.
 */
suspend fun ModelStorage.install(
    spec: VoskModelSpec,
    onProgress: (DownloadEvent) -> Unit,
): Result<File> {
    // An existing install is returned without touching the network or the staging directory.
    if (isInstalled(spec)) return Result.success(fileFor(spec))
    val staging = File(directory, "${spec.directoryName}.partial")
    // Clears leftovers from an interrupted attempt, because mkdirs below returns false if the
    // directory exists.
    staging.deleteRecursively()
    return runCatching {
        directory.mkdirs()
        check(staging.mkdirs()) { "Could not create ${staging.absolutePath}" }
        download(spec, staging, onProgress)
        val extracted = File(staging, spec.directoryName)
        check(extracted.isDirectory) { "Archive did not contain ${spec.directoryName}" }
        val target = fileFor(spec)
        // An existing target could block renameTo, so it is removed first.
        target.deleteRecursively()
        check(extracted.renameTo(target)) { "Could not move the model into place" }
        target
    }.also {
        // On failure the target is removed too, so a half-moved model never looks installed.
        if (it.isFailure) fileFor(spec).deleteRecursively()
        staging.deleteRecursively()
    }
}
