package com.dalvaro.andcode.core.api

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonNames

/**
 * A changed file, as VCS status, VCS diff and session diff report it. The path comes under
 * `path` or `file`, the line counts under `additions`/`added` and `deletions`/`removed`.
 * [before] and [after] are local line figures and never read from the server.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class OpenCodeFileChange(
    @JsonNames("file") val path: String? = null,
    val oldPath: String? = null,
    val patch: String? = null,
    @Transient val before: Number? = null,
    @Transient val after: Number? = null,
    @JsonNames("added") val additions: Int = 0,
    @JsonNames("removed") val deletions: Int = 0,
    val status: String? = null,
) {
    /** The path to show: the new path, else the old one. */
    val displayPath: String get() = path ?: oldPath ?: ""
}

/** File status entries (`file/status`, `vcs/status`) have the same shape. */
typealias OpenCodeFileStatus = OpenCodeFileChange

/** Per-file diffs (`vcs/diff`) have the same shape. */
typealias OpenCodeFileDiff = OpenCodeFileChange

typealias OpenCodeVcsFileDiff = OpenCodeFileChange

/** Per-file diffs of a session (`session/{id}/diff`) have the same shape. */
typealias OpenCodeSessionDiff = OpenCodeFileChange
