package app.chat

/** How a slot lays out its content: one roomy column, or a compact row. */
enum class SelectionMode { Single, Multiple }
