package app.prefs

import android.content.SharedPreferences

/**
 * Unencrypted preferences used when the encrypted ones cannot be opened; the type tells callers
 * that secrets stored here are not protected.
 */
class PlaintextFallbackPreferences(private val delegate: SharedPreferences) : SharedPreferences by delegate
