/*
 * Groups parsed session events with message strings; both are empty by default.
 */
package app.runtime

private data class Parsed(
    val events: List<ProcSessionsEvent> = emptyList(),
    val messages: List<String> = emptyList()
)
