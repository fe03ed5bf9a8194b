/*
 * Pools reusable Segments in a few per-thread buckets, each an AtomicReference to a singly linked
 * free list whose head's limit holds the list's pooled byte total. emptySegment is swapped in as a
 * lock while a list is edited; a caller that finds it skips pooling or allocates instead.
 */
package app.io.buffer

import java.util.concurrent.atomic.AtomicReference

object SegmentPool {
    val emptySegment: Segment = Segment(ByteArray(0), 0, 0, shared = false, share = false)
    /**
     * A power of two, so the mask below picks a bucket; for example, 4 processors give
     * highestOneBit(7) = 4.
     */
    private val bucketCount: Int = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() * 2) - 1)
    private val buckets: Array<AtomicReference<Segment?>> = Array(bucketCount) { AtomicReference(null) }

    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null)
        if (segment.shared) return
        val index = (Thread.currentThread().id and (bucketCount - 1L)).toInt()
        val current = buckets[index].getAndSet(emptySegment)
        if (current === emptySegment) return
        val pooledSize = current?.limit ?: 0
        if (pooledSize >= 65536) {
            buckets[index].set(current)
            return
        }
        segment.next = current
        segment.pos = 0
        segment.limit = pooledSize + 8192
        buckets[index].set(segment)
    }

    fun take(): Segment {
        val index = (Thread.currentThread().id and (bucketCount - 1L)).toInt()
        val current = buckets[index].getAndSet(emptySegment)
        if (current === emptySegment) return Segment()
        if (current == null) {
            buckets[index].set(null)
            return Segment()
        }
        buckets[index].set(current.next)
        current.next = null
        current.limit = 0
        return current
    }
}
