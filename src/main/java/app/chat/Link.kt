package app.chat

data class Link(val text: String, val url: String) : IdProvider {
    /**
     * The id is the link text, so links with equal text share an id.
     */
    override val id: String
        get() = text
}
