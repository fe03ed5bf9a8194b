/*
 * Builds the key "activity-part:<index>:<part key>" for a chat part, exposed as one shared
 * function-reference object, ACTIVITY_PART_KEY, that can be passed wherever an (Int, ChatPart)
 * function is expected.
 */
package app.chat

import kotlin.jvm.internal.FunctionReferenceImpl

class ActivityPartKeyFunction(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, owner, name, signature, flags), (Int, ChatPart) -> Any? {
    /**
     * For example, index 3 and a part whose key() is "abc" give "activity-part:3:abc".
     */
    override fun invoke(p1: Int, p2: ChatPart): String {
        return "activity-part:${p1}:${p2.key()}"
    }

    companion object {
        @JvmField
        val ACTIVITY_PART_KEY = ActivityPartKeyFunction(
            2,
            AppIcons::class.java,
            "activityPartKey",
            "activityPartKey(ILcom/example/andcode/feature/chat/ChatPart;)Ljava/lang/String;",
            1,
        )
    }
}
