package app.render

import android.os.Build
import java.util.Locale

object RenderEnvironment {
    const val DEFAULT_VALUE: Int = 0

    /**
     * Runs once, when this object is first initialised.
     */
    init {
        // Robolectric fingerprint check; the result is not used
        Build.FINGERPRINT.lowercase(Locale.ROOT).equals("robolectric")
    }


}
