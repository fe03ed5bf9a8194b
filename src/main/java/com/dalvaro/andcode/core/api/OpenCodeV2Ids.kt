package com.dalvaro.andcode.core.api

// Part IDs are derived from the message ID and the part's index. The
// `-text-` / `-reasoning-` separators keep text and reasoning part IDs of the
// same message distinct.
object OpenCodeV2Ids {
    fun textPartId(messageId: String, index: Int) = "$messageId-text-$index"

    /**
     * For message "m1" at index 0 this gives "m1-reasoning-0".
     */
    fun reasoningPartId(messageId: String, index: Int) = "$messageId-reasoning-$index"
}
