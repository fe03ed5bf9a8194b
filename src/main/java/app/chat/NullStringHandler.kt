/*
 * A function object that ignores its string argument and always returns null.
 */
package app.chat

object NullStringHandler : (String) -> Nothing? {
    override fun invoke(it: String): Nothing? = null
}
