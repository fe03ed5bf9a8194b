package actionmode

/** The text actions of a selection's action mode, in menu order. */
enum class MenuItemOption {
    Copy,
    Paste,
    Cut,
    SelectAll,
}
