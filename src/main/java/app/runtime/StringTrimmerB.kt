/*
 * Function value that strips whitespace from both ends of a string.
 */
package app.runtime

val StringTrimmerB: (String) -> String = (String::trim)
