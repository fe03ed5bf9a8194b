/*
 * Function object that strips leading and trailing whitespace from a string.
 */
package app.runtime

internal object TrimStringFunctionAlt : (String) -> String {
  override fun invoke(value: String): String = value.trim()
}
