package app.support

/** Path helpers for the file browser. */
object PathSegments {
    /** The folder names of an absolute path, e.g. "/a/b/" gives ["a", "b"]; the root gives none. */
    fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
}
