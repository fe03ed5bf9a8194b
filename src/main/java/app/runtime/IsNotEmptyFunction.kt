/*
 * Internal predicate object that delegates to String.isNotEmpty.
 */
package app.runtime

internal object IsNotEmptyFunction : (String) -> Boolean by String::isNotEmpty
