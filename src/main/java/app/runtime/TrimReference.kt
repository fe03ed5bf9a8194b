/*
 * Exposes String.trim as a function value that strips leading and trailing whitespace.
 */
package app.runtime

val trimReference: (String) -> String = String::trim
