/*
 * Holds an activity's id and its untyped parts, and prints both in toString.
 */
package app.chat

data class ActivityItem(
    override val id: String,
    val parts: List<Any>
) : Identifiable2 {
    override fun toString(): String = "Activity(id=$id, parts=$parts)"
}
