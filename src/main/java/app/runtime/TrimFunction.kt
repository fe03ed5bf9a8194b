/*
 * Holds String.trim as a reusable function value.
 */
package app.runtime

private object TrimFunction {
    val TRIM: (String) -> String = String::trim
}
