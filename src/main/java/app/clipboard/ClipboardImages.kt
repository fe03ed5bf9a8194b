package app.clipboard

import android.content.ClipboardManager
import android.content.Context

/** Whether the system clipboard holds an image item, so a paste can attach it to the prompt. */
fun hasClipboardImage(context: Context): Boolean {
    val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return false
    val description = clipboard.primaryClipDescription ?: return false
    return (0 until description.mimeTypeCount).any { description.getMimeType(it).startsWith("image/") }
}
