package font

/** A suspending piece of work that [SuspendRunner] runs. */
fun interface SuspendBlock {
    suspend fun execute()
}
