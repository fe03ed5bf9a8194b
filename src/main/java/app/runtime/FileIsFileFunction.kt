/*
 * Holds File::isFile as a reusable predicate, true only for existing regular files.
 */
package app.runtime

import java.io.File

object FileIsFileFunction { val IS_FILE: (File) -> Boolean = File::isFile }
