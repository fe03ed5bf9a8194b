/*
 * Data class holding an optional start directory plus terminal column and row counts.
 */
package app.runtime

data class TerminalOpenRequest(
    val startDirectory: String?,
    val columns: Int,
    val rows: Int,
)
