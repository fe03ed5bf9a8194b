package app.runtime

/** The steps of starting an agent run that the install state shows while they last. */
enum class SetupPhase {
    STARTING_APP_SERVER,
    OPENING_SESSION,
    SENDING_PROMPT,
}

/** How much of a log's end to read: its last [count] characters. */
data class TailSpec(val count: Int)
