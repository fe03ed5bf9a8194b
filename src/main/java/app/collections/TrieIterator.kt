package app.collections

import app.ui2.extractBits

/**
 * Walks a 32-way trie: each level takes 5 index bits, and path[i] holds the node at depth i, with
 * the leaf at height - 1.
 */
class TrieIterator(
    root: Array<Any?>,
    index: Int,
    size: Int,
    height: Int,
) : IteratorBase(index, size) {
    private var height = height
    var path = arrayOfNulls<Any?>(height)
    var tailReached = index == size

    init {
        path[0] = root
        // At the end position the path is built for index - 1, so previous() can read the last
        // element without walking the trie again.
        val indexAdjusted = if (index == size) 1 else 0
        tailReached = indexAdjusted != 0
        fillPath(index - indexAdjusted, 1)
    }

    fun currentElement(): Any? {
        val path = path
        val h = height
        val currentPath = path[h - 1] as Array<Any?>
        // The low 5 bits pick the slot in the leaf, e.g. index 37 reads slot 5.
        return currentPath[index and 31]
    }

    /**
     * Fills the path array from `startLevel` down to the leaf level with the nodes
     * on the way to `newIndex`.
     */
    fun fillPath(newIndex: Int, startLevel: Int) {
        var indexToBuildNewPath = newIndex
        var level = startLevel
        var shift = (height - level) * 5
        while (level < height) {
            val currentPath = path[level - 1] as Array<Any?>
            path[level] = currentPath[extractBits(indexToBuildNewPath, shift)]
            shift -= 5
            level++
        }
    }

    /**
     * Rebuilds the lower part of the path after `index` has moved, for every trailing
     * index segment that equals `newIndex` (0 after stepping forward, 31 after stepping back).
     */
    fun alignPath(newIndex: Int) {
        // Count the trailing index segments that wrapped around.
        var shift = 0
        // Example: 31 -> 32 has one zero segment, so shift ends at 5 and only the leaf level is
        // refilled, from slot 1 of its parent.
        while (extractBits(index, shift) == newIndex) {
            shift += 5
        }
        // Rebuild the levels below the first segment that did not wrap around.
        if (shift > 0) {
            val level = height - 1 - shift / 5
            fillPath(index, level + 1)
        }
    }

    override fun next(): Any? {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val result = currentElement()
        index += 1
        // At size the path is left on the last leaf, so a later previous() can reuse it.
        if (index == size) {
            tailReached = true
            return result
        }
        alignPath(0)
        return result
    }

    override fun previous(): Any? {
        if (!hasPrevious()) {
            throw NoSuchElementException()
        }
        index -= 1
        // The path still points at the leaf of size - 1, which is now the current index.
        if (tailReached) {
            tailReached = false
            return currentElement()
        }
        alignPath(31)
        return currentElement()
    }
}
