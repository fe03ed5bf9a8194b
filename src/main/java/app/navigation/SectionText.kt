package app.navigation

/** Where the repository picker takes the repository from: the user's GitHub repositories or a typed URL. */
enum class SectionText {
    REPOS,
    URL,
}
