package app.nav

import android.os.Bundle

class MissingKeyPredicate(val bundle: Bundle, val variant: Int) : (String) -> Boolean {
    // Variant 0 is used for argument names, the other variant for plain keys; both test the bundle.
    override fun invoke(key: String): Boolean = when (variant) {
        // True only when the bundle lacks the key; both variants agree.
        0 -> !bundle.containsKey(key)
        else -> !bundle.containsKey(key)
    }
}
