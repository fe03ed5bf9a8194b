package app.schedule2

import kotlin.coroutines.coroutineContext

/**
 * Registers the first clause, then the second, with one shared scope before choosing how to
 * finish.
 */
suspend fun awaitChannelPair(first: O3.H_2, second: O3.H_2): Any? {
    val scope = W3.c_2(coroutineContext)
    val firstClause = first.u()
    scope.f(W3.a_2(scope, firstClause.value, firstClause.onSend as (Any?, Any?, Any?) -> Any?, firstClause.onReceive as (Any?, Any?, Any?) -> Any?, CatalogStore(2, null), firstClause.onClose as (Any?, Any?, Any?) -> Any?), false)
    val secondClause = second.u()
    scope.f(W3.a_2(scope, secondClause.value, secondClause.onSend as (Any?, Any?, Any?) -> Any?, secondClause.onReceive as (Any?, Any?, Any?) -> Any?, ResultUnwrapLambda(2, null), secondClause.onClose as (Any?, Any?, Any?) -> Any?), false)
    // The finishing call depends on whether the scope's stored field holds a W3.a_2.
    return if (W3.c_2.m.get(scope) is W3.a_2) scope.c() else scope.d()
}
