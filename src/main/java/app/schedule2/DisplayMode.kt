package app.schedule2

/** How a schedule's runs treat permission requests: ask as usual, or approve every one. */
enum class DisplayMode {
    DEFAULT,
    ALWAYS,
}
