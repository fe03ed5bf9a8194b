package app.schedule2

/**
 * Whatever the source yields, null included, is returned unchanged.
 */
suspend fun observeState(source: O3.G_2): Any? = source.t()
