package app.chat

/** The patch whose diff is shown: still loading, loaded, or unavailable. */
interface PatchDiff {
    val partId: String
    val files: List<Any?>
}

typealias PartAvailability = PatchDiff
typealias UnavailablePart = Unavailable
