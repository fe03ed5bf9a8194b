package app.ui

/** How a file diff is laid out: old and new lines interleaved, or side by side. */
enum class ViewMode { UNIFIED, SPLIT }

typealias DiffViewMode = ViewMode

/** The diff layout switch of the chat's patch view names the same two modes. */
typealias ConnectionFlags = ViewMode
