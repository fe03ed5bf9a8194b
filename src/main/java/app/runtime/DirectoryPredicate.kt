/*
 * Predicate that accepts a file only when it is a directory.
 */
package app.runtime

import java.io.File

private object DirectoryPredicate : Function1<File, Boolean> {
    override fun invoke(file: File): Boolean = file.isDirectory
}
