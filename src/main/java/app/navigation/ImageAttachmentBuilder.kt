/*
 * Turns a bitmap into a PromptAttachment. The image is encoded as JPEG at quality 90, turned into
 * Base64 and wrapped in a data URL under a millisecond-timestamped file name. If encoding fails,
 * IllegalStateException is thrown and no attachment is built.
 */
package app.navigation

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64

import com.dalvaro.andcode.core.api.PromptAttachment

import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

class ImageAttachmentBuilder(
    val appContext: Context,
    val sourceBitmap: Bitmap
) {

    fun build(): PromptAttachment {
        val filename = "image-" + System.currentTimeMillis() + ".jpg"
        val outputStream = ByteArrayOutputStream()
        if (!sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
            throw IllegalStateException("Cannot encode attachment")
        }
        // NO_WRAP keeps the Base64 text free of line breaks, so it can sit inside the data URL as
        // one unbroken string.
        val encoded = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
        // Replaces every character that is not safe in a file name.
        val compile = Pattern.compile("[^a-zA-Z0-9._-]")
        val sanitized = compile.matcher(filename).replaceAll("_")
        val str = if (sanitized.isBlank()) "attachment" else sanitized
        return PromptAttachment(str, "image/jpeg", "data:image/jpeg;base64,$encoded")
    }
}
