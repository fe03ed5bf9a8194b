/*
 * Strips leading and trailing whitespace, for use as a function value.
 */
package app.runtime

object TrimStringFunction : (String) -> String {
  override fun invoke(p1: String): String = p1.trim()
}
