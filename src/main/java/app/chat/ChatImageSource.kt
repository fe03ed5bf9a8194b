/*
 * Holds an image's URL, MIME type, and an optional file name and preview bitmap.
 */
package app.chat

import android.graphics.Bitmap

data class ChatImageSource(val url: String, val mime: String, val filename: String? = null, val preview: Bitmap? = null)
