package app.session4

import android.content.Context

class ErrorStrings(val context: Context) {
    /**
     * text may be null and is passed to the format as is.
     */
    fun getFormattedString(text: String?): String =
        context.getString(2131755975, text)

    fun getString976(): String = context.getString(2131755976)

    fun getErrorString977(error: String): String =
        context.getString(2131755977, error)

    fun getErrorString978(error: String): String =
        context.getString(2131755978, error)

    fun getErrorString979(error: String): String =
        context.getString(2131755979, error)
}
