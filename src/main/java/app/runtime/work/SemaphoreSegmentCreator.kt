@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime.work

import kotlinx.coroutines.sync.SemaphoreSegment

/** Creates the semaphore segment with the given id that follows the given previous segment. */
class SemaphoreSegmentCreator : (Any?, Any?) -> Any? {
    /**
     * p1 may be any Number and is widened to Long. A null p2 means there is no previous segment.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = SemaphoreSegment(
        (p1 as Number).toLong(),
        p2 as SemaphoreSegment?,
        0,
    )
}
