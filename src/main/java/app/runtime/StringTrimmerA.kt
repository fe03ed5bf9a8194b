/*
 * Function value that removes leading and trailing whitespace from a string.
 */
package app.runtime

val StringTrimmerA: (String) -> String = (String::trim)
