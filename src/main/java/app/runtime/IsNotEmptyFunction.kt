package app.runtime

/**
 * A named predicate delegating to String.isNotEmpty, so whitespace-only strings pass.
 */
private object IsNotEmptyFunction : (String) -> Boolean by String::isNotEmpty
