package widget

import android.graphics.PorterDuff

/** The blend mode AppCompat tints its drawables with. */
object DrawableTintManager {
    @JvmField val DEFAULT_MODE: PorterDuff.Mode = PorterDuff.Mode.SRC_IN
}
