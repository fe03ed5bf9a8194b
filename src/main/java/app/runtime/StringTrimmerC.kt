/*
 * Function value that returns the string with surrounding whitespace trimmed.
 */
package app.runtime

val StringTrimmerC: (String) -> String = (String::trim)
