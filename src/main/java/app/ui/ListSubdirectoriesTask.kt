/*
 * Lists the directory names directly under a workspace path, or returns an empty list when the
 * path does not resolve. At the root it also adds the storage entry, removes duplicates and sorts
 * the result.
 */
package app.ui

import app.settings3.FileNodeMapper

suspend fun WorkspaceViewModel.listSubdirectories(workspacePath: String): List<String> {
    val fs = rootfs
    val runner = fs.deviceStorage()
    val dir =
        FileNodeMapper.resolveDirectory(
            workspaceDir = fs.workspaceRoot,
            filesDir = fs.storageDir,
            containerPath = workspacePath,
            provider = runner,
        ) ?: return emptyList()
    val names = dir.listFiles().orEmpty().filter { it.isDirectory }.map { it.name }.toMutableList()
    // At the root, the storage entry is listed alongside the real subdirectories.
    if (FileNodeMapper.normalizePath(workspacePath) == "/") {
        names.add(FileNodeMapper.rootEntryName(runner))
    }
    // False sorts before true, so the root entry always comes first and the rest follow
    // case-insensitively; for root entry R with "beta" and "Alpha", the result is R, Alpha, beta.
    return names.distinct().sortedWith(compareBy({ it != FileNodeMapper.rootEntryName(runner) }, { it.lowercase() }))
}
