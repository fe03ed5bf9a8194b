package app.runtime

import java.io.File

/** A path split into its root ("/", "C:\", or empty when relative) and the segments after it. */
data class FilePathComponents(val root: File, val segments: List<File>)
