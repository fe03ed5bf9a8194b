package app.settings3

/**
 * As a data class, two Loaded states with equal line lists compare equal.
 */
data class Loaded(val lines: List<Line>) : ChatOnlineState
