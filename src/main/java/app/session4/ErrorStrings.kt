/*
 * Turns string resource ids into message text through the held Context, substituting one argument
 * where a message takes one. Numbered getters each read a single id, and the named members
 * delegate to them, except connectionFailed, which reads a named resource directly.
 */
package app.session4

import android.content.Context
import com.dalvaro.andcode.R

class ErrorStrings(val context: Context) {
    fun getFormattedString(text: String?): String =
        context.getString(2131755975, text)

    fun getString976(): String = context.getString(2131755976)

    fun getErrorString977(error: String): String =
        context.getString(2131755977, error)

    fun getErrorString978(error: String): String =
        context.getString(2131755978, error)

    fun getErrorString979(error: String): String =
        context.getString(2131755979, error)

    // The catalog's load errors, by what failed to load.
    fun format(text: String?): String = getFormattedString(text)

    /**
     * This is a getter, not a stored value, so the text is read again from the Context on every
     * access.
     */
    val unknownError: String get() = getString976()

    fun sessionError(error: String): String = getErrorString977(error)

    fun providerError(error: String): String = getErrorString978(error)

    fun workspaceError(error: String): String = getErrorString979(error)

    fun connectionFailed(): String = context.getString(R.string.catalog_connection_failed)
}

/** The catalog store's messages. */
typealias MessageSet = ErrorStrings
