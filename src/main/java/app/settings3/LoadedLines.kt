/*
 * An online chat state that holds a loaded list of text lines.
 */
package app.settings3

data class LoadedLines(val lines: List<String>) : ChatOnlineState
