package app.session3

import app.activity.ActivityHelper
import support.combineTransitions

/** Picks the content transform and z-index for a move between two back stack entries. */
class ItemStateMapper(
    private val heights: MutableMap<String, Float>,
    private val settings: TransitionSettings,
    private val keyMapper: (r.l_2<E1.l_2>) -> r.E_2,
    private val flagMapper: (r.l_2<E1.l_2>) -> r.F_2,
    private val statusMapper: (r.l_2<E1.l_2>) -> r.M,
    private val ids: R.T0_2,
    private val settingsFlow: R.X_2,
) : (r.l_2<E1.l_2>) -> r.t_2 {
    override fun invoke(p1: r.l_2<E1.l_2>): r.t_2 {
        val item = p1
        // An entry whose id is not in ids gets the default combined transition, and its z-index is
        // not recorded.
        return if ((ids.value as List<*>).contains(item.a())) {
            // The first time a source key is seen, it starts at z-index 0 and is stored under that
            // key.
            val arraySpacePx = heights.getOrPut(item.a().m) { 0f }
            // If the source and target keys match, the z-index is kept unchanged.
            val adjustedArraySpacePx = if (item.c().m != item.a().m) {
                // Moving forward stacks the new entry above, going back places it below
                if (!(settings.isPopping.value as Boolean) && !ActivityHelper.isGoingBack(settingsFlow)) {
                    arraySpacePx + 1
                } else {
                    arraySpacePx - 1
                }
            } else arraySpacePx
            // The z-index is stored under the target key, so the next move builds on it. For
            // example, from 2 a forward move gives 3 and a back move gives 1.
            heights[item.c().m] = adjustedArraySpacePx
            r.t_2(keyMapper(item), flagMapper(item), adjustedArraySpacePx, statusMapper(item))
        } else combineTransitions(r.E_2.b, r.F_2.b)
    }
}
