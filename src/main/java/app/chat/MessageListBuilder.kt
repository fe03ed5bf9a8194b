/*
 * Fills the scope passed to invoke in one of two ways chosen by kind. Kind 0 hands scope.A0 the
 * message count, two factories over the message list and a MessageItemContent, then appends
 * ChatSingletons.footer with z.g_2.z0. Kind 1 appends two SessionSection entries built from the
 * same flag, state and actions. The constructors fix kind and pack their arguments into first and
 * second, which invoke casts back.
 */
package app.chat

import app.session.SessionActions
import app.session.SessionSection
import app.session.SessionState

class MessageListBuilder private constructor(
    private val kind: Int,
    private val first: Any?,
    private val flag: Boolean,
    private val second: Any?,
) : (Any?) -> Any? {

    /**
     * Kind 0: messages must hold ChatMessagePartFor items and onItem must accept any value, since
     * invoke casts them unchecked to those types.
     */
    constructor(messages: List<*>, flag: Boolean, onItem: (Any?) -> Any?) : this(0, messages, flag, onItem)

    constructor(flag: Boolean, state: SessionState, actions: SessionActions) : this(1, state, flag, actions)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        val scope = p1 as z.g_2
        when (kind) {
            0 -> {
                val key = ActivityPartKeyFunction.ACTIVITY_PART_KEY
                val list = first as List<*>
                val size = list.size
                val keyFactory = A0.Z_2(3, list)
                val typeFactory = A0.Z_2(4, list, false)
                val itemContent = MessageItemContent(list as List<ChatMessagePartFor>, flag, second as (Any?) -> Unit)
                // The item count comes from the list size taken at this call, and the key and type
                // factories wrap the same list, so all three describe one snapshot of it.
                scope.A0(size, keyFactory, typeFactory, Z.b_2(-1091073711, itemContent, true))
                // The footer is appended after every message item.
                z.g_2.z0(scope, null, ChatSingletons.footer, 3)
            }
            else -> {
                val state = first as SessionState
                val actions = second as SessionActions
                val firstSection = SessionSection(flag, state, actions)
                z.g_2.z0(scope, null, Z.b_2(-716160109, firstSection, true), 3)
                // Here the arguments go in as actions then state, the reverse of the first
                // section, so the two SessionSection constructors give different entries.
                val secondSection = SessionSection(flag, actions, state)
                z.g_2.z0(scope, null, Z.b_2(1267984892, secondSection, true), 3)
            }
        }
        return Unit
    }
}
