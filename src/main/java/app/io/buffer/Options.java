/*
 * Exposes a ByteString array as a random-access list and stores an int trie beside it.
 */
package app.io.buffer;

import collections.BaseList;

import java.util.RandomAccess;

/**
 * An indexed set of values that may be read with [BufferedSource.select].
 */
public final class Options extends BaseList implements RandomAccess {
    public final int[] trie;
    public final ByteString[] byteStrings;

    /**
     * Both arrays are kept as given, not copied, so later changes to them show through the list.
     */
    public Options(ByteString[] byteStrings, int[] trie) {
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    @Override
    public boolean contains(Object o) {
        // Anything that is not a ByteString, null included, gives false here and -1 from the index
        // lookups without reaching the base list.
        return o instanceof ByteString && super.contains((ByteString) o);
    }

    @Override
    public int indexOf(Object o) {
        return o instanceof ByteString ? super.indexOf((ByteString) o) : -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        return o instanceof ByteString ? super.lastIndexOf((ByteString) o) : -1;
    }

    @Override
    public Object get(int index) {
        return byteStrings[index];
    }

    @Override
    public int getSize() {
        return byteStrings.length;
    }
}
