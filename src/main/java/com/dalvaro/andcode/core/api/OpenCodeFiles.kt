package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A directory entry of `GET file`: [type] is "file" or "directory". */
@Serializable
data class OpenCodeFileNode(
    val name: String,
    val path: String,
    val absolute: String = path,
    val type: String,
    val ignored: Boolean = false,
)

/** `GET file/content`: [type] "text" or "binary"; [encoding] "base64" marks encoded content. */
@Serializable
data class OpenCodeFileContent(
    val type: String,
    val content: String = "",
    val encoding: String? = null,
)

/** One text search hit (`GET find`), in ripgrep's shape. */
@Serializable
data class OpenCodeSearchMatch(
    val path: OpenCodeSearchText,
    val lines: OpenCodeSearchText,
    @SerialName("line_number") val lineNumber: Int,
    @SerialName("absolute_offset") val absoluteOffset: Int,
    val submatches: List<OpenCodeSearchSubmatch> = emptyList(),
)

@Serializable
data class OpenCodeSearchText(val text: String)

@Serializable
data class OpenCodeSearchSubmatch(
    val match: OpenCodeSearchText,
    val start: Int,
    val end: Int,
)

/** `GET path`: the server's home, worktree and working directory. */
@Serializable
data class OpenCodePathInfo(
    val home: String? = null,
    val worktree: String? = null,
    val directory: String? = null,
)

/** A project the server knows; the id "global" stands for no project. */
@Serializable
data class OpenCodeProject(
    val id: String,
    val worktree: String? = null,
    val name: String? = null,
)

/** A slash command the server offers. */
@Serializable
data class OpenCodeCommand(
    val name: String,
    val description: String? = null,
)
