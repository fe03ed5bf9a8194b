package app.chat

import androidx.compose.runtime.Composer

/** String lookups of the chat's activity rows; also the owner of the activity part key function. */
object AppIcons {
    @JvmStatic
    fun stringResource(id: Int, composer: Composer): String = StringRes.stringResource(id, composer)

    /** Key of an activity row's part: its index in the group, then the part's own key. */
    @JvmStatic
    fun activityPartKey(index: Int, part: ChatPart): String = ActivityPartKeyFunction.ACTIVITY_PART_KEY(index, part)
}
