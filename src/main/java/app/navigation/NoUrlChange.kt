package app.navigation

/** What the drawer does to a session it removes from the list: delete it or archive it. */
enum class NoUrlChange {
    DELETE,
    ARCHIVE,
}
