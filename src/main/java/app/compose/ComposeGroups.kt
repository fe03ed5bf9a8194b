package app.compose

import androidx.compose.runtime.Composer

/** Steps shared by composable content written in compiled form. */
object ComposeGroups {
    /** Checks the receiver and the argument of a destination's content, which must not be null. */
    @JvmStatic
    fun checkArgs(changed: Number, receiver: Any?, receiverName: String, argument: Any?, argumentName: String) {
        checkNotNull(receiver) { "$receiverName must not be null" }
        checkNotNull(argument) { "$argumentName must not be null" }
    }

    /** Closes the current group (a node group when [isNode]), opens the one keyed [key] and tells whether [value] changed. */
    @JvmStatic
    fun nextGroupChanged(composer: Composer, isNode: Boolean, key: Int, value: Any?): Boolean {
        if (isNode) composer.endNode() else composer.endReplaceGroup()
        composer.startReplaceGroup(key)
        return composer.changedInstance(value)
    }

    /** Closes the current group (a node group when [isNode]), opens the one keyed [key] and returns its remembered value. */
    @JvmStatic
    fun nextGroupRemembered(key: Int, composer: Composer, isNode: Boolean): Any? {
        if (isNode) composer.endNode() else composer.endReplaceGroup()
        composer.startReplaceGroup(key)
        return composer.rememberedValue()
    }
}
