package app.chat

import android.graphics.Bitmap
import com.dalvaro.andcode.core.api.PromptAttachment

/** A file picked in the composer, sent with the next prompt. */
typealias ComposerAttachment = PromptAttachment

/** The decoded preview of an image attachment. */
typealias RemoteImagePreview = Bitmap
