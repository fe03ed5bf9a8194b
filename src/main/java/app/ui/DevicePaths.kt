package app.ui

import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File

/** The device's shared-storage roots as the file tools see them. */
typealias ServiceProvider = DeviceStorage.Mounts

/** Where the runtime sees the workspace folder inside its root file system. */
const val WORKSPACE_MOUNT = "/workspace"

/**
 * The folder names under which the storage roots appear at the top of the runtime's file system:
 * "sdcard" for the primary storage, "storage" for all volumes. Empty without storage access.
 */
fun ServiceProvider?.listFolders(): List<String> =
    if (this == null) emptyList() else listOfNotNull(primary?.let { "sdcard" }, secondary?.let { "storage" })

/** "/" followed by the path's segments, with ".", empty segments and ".." resolved. */
fun String.normalizePath(): String {
    val segments = ArrayList<String>()
    for (segment in split('/')) {
        when (segment) {
            "", "." -> Unit
            ".." -> if (segments.isNotEmpty()) segments.removeAt(segments.lastIndex)
            else -> segments.add(segment)
        }
    }
    return segments.joinToString("/", prefix = "/")
}

/**
 * Maps a path as the runtime sees it onto this device, with the receiver as the runtime's root
 * file system: [WORKSPACE_MOUNT] is [workspaceRoot], "/sdcard" and "/storage" are the storage
 * roots [mounts] gives, looked up only for a path on them (null when that root is unavailable), and
 * any other path lies inside the root file system. A null or blank path is the workspace folder itself.
 */
fun File.resolveWorkspace(workspaceRoot: File, path: String?, mounts: () -> ServiceProvider?): File? {
    if (path.isNullOrBlank()) return workspaceRoot
    val normalized = path.normalizePath()
    fun under(mount: String) = normalized == mount || normalized.startsWith("$mount/")
    fun rest(mount: String) = normalized.removePrefix(mount).trimStart('/')
    return when {
        under(WORKSPACE_MOUNT) -> File(workspaceRoot, rest(WORKSPACE_MOUNT))
        under("/sdcard") -> mounts()?.primary?.let { File(it, rest("/sdcard")) }
        under("/storage") -> mounts()?.secondary?.let { File(it, rest("/storage")) }
        else -> File(this, normalized.trimStart('/'))
    }
}
