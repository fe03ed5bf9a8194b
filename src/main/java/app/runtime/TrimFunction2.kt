/*
 * Function object that returns its string argument without leading or trailing whitespace.
 */
package app.runtime

object TrimFunction2 : Function1<String, String> {
    override fun invoke(p0: String): String {
        return p0.trim()
    }
}
