/*
 * Holds an ordered list as one list of untyped nodes per item.
 */
package app.chat

data class OrderedList (
        val items: List<List<Any>>,
) : TaggedMarker
