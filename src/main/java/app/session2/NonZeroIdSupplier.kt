/*
 * Supplies ids drawn from the shared counter in a J.j0_2 registrar, skipping zero so that callers
 * can treat zero as unset.
 */
package app.session2

class NonZeroIdSupplier(
    val registrar: J.g0_2,
    val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        // Both kinds take the same path, so kind never changes the result.
        when (kind) {
            0 -> {
                // The counter is read from the registrar on every call, so every supplier built on
                // the same registrar shares one sequence.
                val counter = (registrar as J.j0_2).d
                var id = counter.getAndIncrement()
                // Skip 0 so the returned id is never zero.
                while (id == 0L) {
                    id = counter.getAndIncrement()
                }
                return id
            }
            else -> {
                val counter = (registrar as J.j0_2).d
                var id = counter.getAndIncrement()
                while (id == 0L) {
                    id = counter.getAndIncrement()
                }
                return id
            }
        }
    }
}
