/*
 * Shows a chat image full screen. ChatImagePreview owns all state: the bitmap, a failure flag, the
 * zoom scale and the pan offset. It passes that state to the private ChatImageViewer, which only
 * draws. The bitmap starts as the source's preview; when that is null, an effect reads and scales
 * the bytes on the IO dispatcher, then either sets the bitmap or marks failure. Every piece of
 * state is remembered per image, so a new source resets the decode, zoom and pan together, and
 * transform gestures write scale and offset, which the viewer applies through a graphics layer.
 */
package app.chat

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image as BitmapImage
import com.dalvaro.andcode.R

/**
 * Holds no state of its own. showPlaceholder is false only after a failed decode, and that one
 * flag picks both the branch below and whether the unavailable text is shown.
 */
@Composable
private fun ChatImageViewer(
    image: Bitmap?,
    showPlaceholder: Boolean,
    imageInfo: ChatImageSource,
    transformState: TransformableState,
    onClose: () -> Unit,
    onDownload: (ChatImageSource) -> Unit,
    scale: MutableFloatState,
    offset: MutableState<Offset>
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .testTag("chat-image-viewer")
    ) {
        // The order of the branches matters: with no bitmap, the placeholder text wins when
        // showPlaceholder is set, otherwise only the unavailable text below is shown.
        when {
            image == null && showPlaceholder -> Text(
                stringResource(R.string.chat_image_placeholder),
                modifier = Modifier.align(Alignment.Center),
                color = Color.White
            )

            // Failed decode: nothing is drawn here, so the unavailable text further down is the
            // only centred content.
            image == null -> {}

            else -> BitmapImage(
                bitmap = image.asImageBitmap(),
                contentDescription = imageInfo.filename ?: stringResource(R.string.chat_image_desc),
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        scaleX = scale.floatValue,
                        scaleY = scale.floatValue,
                        translationX = offset.value.x,
                        translationY = offset.value.y
                    )
                    .transformable(transformState),
                contentScale = ContentScale.Fit
            )
        }

        IconButton(
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopStart).padding(12.dp).testTag("chat-image-close")
        ) {
            Icon(Icons.Default.Close, contentDescription = null)
        }

        IconButton(
            onClick = { onDownload(imageInfo) },
            modifier = Modifier.align(Alignment.TopEnd).padding(12.dp).testTag("chat-image-download")
        ) {
            Icon(Icons.Default.Download, contentDescription = null)
        }

        // This text sits 72 dp below centre so it clears the centred image.
        if (!showPlaceholder) {
            Text(
                stringResource(R.string.chat_image_unavailable),
                modifier = Modifier.align(Alignment.Center).padding(top = 72.dp),
                color = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}

/**
 * The full-screen viewer for a chat image: decodes it off the main thread, then shows it with
 * pinch zoom and pan. Until it is decoded a placeholder shows; an image that cannot be read shows
 * as unavailable.
 */
@Composable
fun ChatImagePreview(image: ChatImageSource, onClose: () -> Unit, onDownload: (ChatImageSource) -> Unit) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Seeded with the source's preview; a non-null preview means the effect below never decodes.
    val bitmap = androidx.compose.runtime.remember(image) { androidx.compose.runtime.mutableStateOf(image.preview) }
    val failed = androidx.compose.runtime.remember(image) { androidx.compose.runtime.mutableStateOf(false) }
    // Keyed on the image, so switching sources cancels a decode in flight and starts a new one for
    // the new source.
    androidx.compose.runtime.LaunchedEffect(image) {
        if (bitmap.value == null) {
            val decoded = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                // A null from readImageBytes skips scaling, and a null from either step ends in
                // failed being set below.
                readImageBytes(image, context)?.let { MessageSet.scaleBitmap(it, 4096) }
            }
            // These state writes run after withContext returns, back on the effect's own context.
            if (decoded != null) bitmap.value = decoded else failed.value = true
        }
    }
    val scale = androidx.compose.runtime.remember(image) { androidx.compose.runtime.mutableFloatStateOf(1f) }
    val offset = androidx.compose.runtime.remember(image) { androidx.compose.runtime.mutableStateOf(Offset.Zero) }
    val transformState = androidx.compose.foundation.gestures.rememberTransformableState { zoom, pan, _ ->
        scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
        // Pan adds up with no clamping, and it is not adjusted for the current zoom.
        offset.value = offset.value + pan
    }
    // !failed becomes showPlaceholder: it is true while decoding or once shown, and false only
    // after a failed read.
    ChatImageViewer(bitmap.value, !failed.value, image, transformState, onClose, onDownload, scale, offset)
}
