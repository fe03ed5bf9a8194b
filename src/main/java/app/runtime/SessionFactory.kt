/*
 * Exposes the Pair constructor as a suspend factory over a string and a map.
 */
package app.runtime

internal object SessionFactory {
    val FACTORY: suspend (String, Map<*, *>) -> Pair<String, Map<*, *>> = ::Pair
}
