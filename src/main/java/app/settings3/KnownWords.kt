package app.settings3

import java.io.File

/**
 * The words of [phrase] (lower-cased, split at blanks) that the speech model in [modelDir] lists in
 * `graph/words.txt`, or null when the model has no readable word list.
 */
internal fun findKnownWords(modelDir: File, phrase: String): List<String>? {
    val wanted = phrase.lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }.toSet()
    if (wanted.isEmpty()) return emptyList()
    val wordsFile = File(modelDir, "graph/words.txt")
    if (!wordsFile.isFile) return null
    val found = LinkedHashSet<String>()
    runCatching {
        wordsFile.bufferedReader().useLines { lines ->
            for (line in lines) {
                val word = line.substringBefore(' ')
                if (word in wanted) found += word
                if (found.size == wanted.size) break
            }
        }
    }.getOrElse { return null }
    return found.toList()
}
