package andcode.support

import android.content.Context

/** Assistant-role checks for the voice assistant parts. */
object ChatOptions {
    /** True when this app is the device's default assistant (see [AndCodeUtils.isAssistantDefault]). */
    @JvmStatic
    fun isAssistantDefault(context: Context): Boolean = AndCodeUtils.isAssistantDefault(context)
}
