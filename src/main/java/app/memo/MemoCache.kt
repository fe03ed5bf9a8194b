package app.memo

import app.functions.Constrainers
import app.layout.ContentLambda
import app.runtime.KeyedLambda
import app.state.ScopeOwner

internal class MemoCache(
    private val scope: ScopeOwner,
    private val factory: () -> Any?,
) {
    private val cache = mutableMapOf<Any, CacheEntry>()

    /**
     * Get or create the memoized content for [label].
     */
    fun compute(label: Any, ordinal: Int, key: Any?): Constrainers {
        val cached = cache[label]
        // An entry is reused only when both ordinal and content type still match; otherwise a
        // fresh entry replaces it under the same label.
        if (cached != null && cached.ordinal == ordinal && cached.contentType == key) {
            cached.content?.let { return it }
            val content = KeyedLambda(1403994769, ContentLambda(cached.owner, 1, cached), true)
            cached.content = content
            return content
        }
        val entry = CacheEntry(this, ordinal, label, key)
        cache[label] = entry
        entry.content?.let { return it }
        val content = KeyedLambda(1403994769, ContentLambda(this, 1, entry), true)
        entry.content = content
        return content
    }

    /**
     * Look up the content type stored for [key].
     */
    fun lookup(key: Any?): Any? {
        if (key == null) return null
        // First check cached entries (slots we've already composed)
        val entry = cache[key]
        if (entry != null) return entry.contentType
        // Otherwise ask the provider for the slot with the given key
        val slotScope = factory.invoke() as ItemSlotScope
        val index = slotScope.indexOf(key)
        // An index of -1 means the provider has no slot for this key.
        return if (index != -1) slotScope.contentTypeAt(index) else null
    }
}
