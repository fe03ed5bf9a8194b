/*
 * Reads streams into byte arrays and downsamples image bytes to a size bound. It also passes
 * string resource lookups on to StringRes with the caller's Composer.
 */
package app.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.Composer
import java.io.InputStream

/** Image bytes and string helpers of the chat's message rendering. */
object MessageSet {
    @JvmStatic
    fun readBytes(stream: InputStream): ByteArray = stream.readBytes()

    /** Decodes [bytes] and scales the bitmap down so neither side exceeds [maxSize]; null when undecodable. */
    @JvmStatic
    fun scaleBitmap(bytes: ByteArray, maxSize: Int): Bitmap? {
        // The first decode reads only the dimensions. The sample then doubles while half the
        // current size still reaches maxSize. For example, 4000x3000 with 1024 gives sample 2,
        // about 2000x1500.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= maxSize || bounds.outHeight / (sample * 2) >= maxSize) sample *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val largest = maxOf(bitmap.width, bitmap.height)
        if (largest <= maxSize) return bitmap
        // One factor for both sides keeps the aspect ratio, so 2000x1500 becomes 1024x768;
        // coerceAtLeast(1) keeps a very thin image from getting a zero side.
        val scale = maxSize.toFloat() / largest
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }

    @JvmStatic
    fun resolveString(id: Int, composer: Composer): String = StringRes.stringResource(id, composer)

    @JvmStatic
    fun resolveFormattedString(id: Int, args: Array<out Any?>, composer: Composer): String =
        StringRes.formattedStringResource(id, args, composer)
}
