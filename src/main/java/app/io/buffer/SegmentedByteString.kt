/*
 * Represents a byte string as slices of several arrays, located through the directory, without
 * joining them into one array. Reads, comparisons, hashing and digests walk the segments in order,
 * turning a logical position into an array index as position minus the segment's logical start
 * plus its array offset. Text forms flatten through toByteArray first, and write shares the arrays
 * into a Buffer2 instead of copying.
 */
package app.io.buffer

import bytestring.SegmentLookup
import java.security.MessageDigest

/**
 * The first half of [directory] holds each segment's cumulative end position,
 * the second half the start offset of that segment within its array.
 */
internal class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray,
) : ByteString(ByteString.EMPTY.data) {
    /**
     * Returns a fresh flattened copy, so each call allocates size bytes.
     */
    override fun internalArray(): ByteArray = toByteArray()

    override fun base64(): String = ByteString(toByteArray()).base64()

    override fun utf8(): String = ByteString(toByteArray()).utf8()

    override fun digest(algorithm: String): ByteString {
        val md = MessageDigest.getInstance(algorithm)
        var start = 0
        for (i in segments.indices) {
            val end = directory[segments.size + i]
            val offset = directory[i]
            // Here end holds the array offset and offset the cumulative end, so offset - start is
            // this segment's length.
            md.update(segments[i], end, offset - start)
            start = offset
        }
        return ByteString(md.digest())
    }

    override fun toAsciiLowercase(): ByteString = ByteString(toByteArray()).toAsciiLowercase()

    override fun size(): Int = directory[segments.size - 1]

    /**
     * The range check rejects pos outside 0 until size. For example, segments of 3 and 5 bytes at
     * array offsets 0 and 2 give directory [3, 8, 0, 2]; pos 4 lies in segment 1 with start 3, so
     * the index is 4 - 3 + 2 = 3.
     */
    override fun getByte(pos: Int): Byte {
        Util2.checkRange(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        val segment = SegmentLookup.segmentIndex(this, pos)
        val start = if (segment == 0) 0 else directory[segment - 1]
        val offset = directory[segments.size + segment]
        return segments[segment][pos - start + offset]
    }

    override fun rangeEquals(offset: Int, otherOffset: Int, byteCount: Int, other: ByteArray): Boolean {
        // Out-of-range offsets or counts return false rather than throwing.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) return false
        var position = offset
        var otherPosition = otherOffset
        val end = offset + byteCount
        var segment = SegmentLookup.segmentIndex(this, offset)
        while (position < end) {
            val start = if (segment == 0) 0 else directory[segment - 1]
            val directoryOffset = directory[segment]
            val dataOffset = directory[segments.size + segment]
            // Compares only the part of the range inside this segment, then moves to the next.
            val sharedEnd = minOf(end, directoryOffset)
            val length = sharedEnd - position
            if (!Util2.bytesEqual(position - start + dataOffset, otherPosition, length, segments[segment], other)) return false
            otherPosition += length
            position = sharedEnd
            segment++
        }
        return true
    }

    override fun prefixEquals(prefix: ByteString, byteCount: Int): Boolean {
        var position = 0
        // False when this string is shorter than byteCount.
        if (size() - byteCount < 0) return false
        var segment = SegmentLookup.segmentIndex(this, position)
        var otherPosition = 0
        while (position < byteCount) {
            val start = if (segment == 0) 0 else directory[segment - 1]
            val directoryOffset = directory[segment]
            val dataOffset = directory[segments.size + segment]
            val sharedEnd = minOf(byteCount, directoryOffset)
            val length = sharedEnd - position
            // Delegates to prefix, comparing its bytes from otherPosition against this segment's
            // array.
            if (!prefix.rangeEquals(otherPosition, position - start + dataOffset, length, segments[segment])) return false
            otherPosition += length
            position = sharedEnd
            segment++
        }
        return true
    }

    override fun hashCode(): Int {
        var current = hash
        // Zero means not yet computed, so content that hashes to zero is recomputed on each call.
        if (current != 0) return current
        var result = 1
        var start = 0
        for (segment in segments.indices) {
            val offset = directory[segments.size + segment]
            val end = directory[segment]
            val data = segments[segment]
            val upper = offset + (end - start)
            for (item in offset until upper) {
                // Folds every byte in logical order, independent of how the bytes are split across
                // segments.
                result = 31 * result + data[item]
            }
            start = end
        }
        current = result
        hash = current
        return current
    }

    /**
     * Matches any ByteString with equal size and bytes, whatever its representation.
     */
    override fun equals(other: Any?): Boolean = other === this || (other is ByteString && other.size() == size() && prefixEquals(other, size()))

    fun toByteArray(): ByteArray {
        val result = ByteArray(size())
        var start = 0
        var destination = 0
        for (segment in segments.indices) {
            val offset = directory[segments.size + segment]
            val end = directory[segment]
            // Segment length is this cumulative end minus the previous one.
            val length = end - start
            segments[segment].copyInto(result, destination, offset, offset + length)
            destination += length
            start = end
        }
        return result
    }

    override fun toString(): String = ByteString(toByteArray()).toString()

    override fun write(byteCount: Int, buffer: Buffer2) {
        var segment = SegmentLookup.segmentIndex(this, 0)
        var position = 0
        while (position < byteCount) {
            val start = if (segment == 0) 0 else directory[segment - 1]
            val directoryOffset = directory[segment]
            val dataOffset = directory[segments.size + segment]
            val sharedEnd = minOf(byteCount, directoryOffset)
            val length = sharedEnd - position
            val startOffset = dataOffset + position - start
            // Marked shared, which SegmentPool.recycle checks in order to skip pooling it.
            val copied = Segment(segments[segment], startOffset, startOffset + length, shared = true, share = false)
            val head = buffer.head
            if (head == null) {
                // An empty buffer gets a one-element circular list; otherwise the segment is
                // pushed after the tail, head.prev.
                copied.prev = copied
                copied.next = copied
                buffer.head = copied
            } else {
                head.prev!!.push(copied)
            }
            position = sharedEnd
            segment++
        }
        // Size grows by byteCount once, after all segments are linked.
        buffer.size += byteCount.toLong()
    }
}
