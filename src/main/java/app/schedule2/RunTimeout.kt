package app.schedule2

/** Why watching a run was given up. */
enum class RunTimeout {
    /** No session event and no finished reply for too long. */
    INACTIVITY,

    /** The run went past the longest time a scheduled run may take. */
    DEADLINE,
}
