package app.voice

/** The assistant's phase in one exchange, shown by its screen and its voice button. */
enum class ListenState {
    IDLE,
    LISTENING,
    THINKING,
    PERMISSION,
    SPEAKING,
    DONE,
    ERROR,
}
