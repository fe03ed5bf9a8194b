/*
 * Pairs a package name with a display label as one comparable value.
 */
package app.voice

data class AndroidEngine(val packageName: String, val label: String)
