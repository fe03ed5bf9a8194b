/*
 * Wraps a SuspendBlock so it runs when a CoroutineScope receiver is invoked.
 */
package font

import kotlinx.coroutines.CoroutineScope

class SuspendRunner(block: SuspendBlock)
{
    private val block: SuspendBlock = block

    suspend operator fun CoroutineScope.invoke()
    {
        block.execute()
    }
}
