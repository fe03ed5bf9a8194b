/*
 * Adapts raw callback values, such as nullable bitmaps, id strings and nullable floats, into typed
 * callbacks, and drops or defaults values that do not fit.
 */
package app.chat

import android.graphics.Bitmap
import app.install.Language
import app.runtime.AgentMode
import app.runtime.DeviceItem

internal fun bitmapPicked(onBitmap: (Bitmap) -> Unit): (Bitmap?) -> Unit = { bitmap ->
    if (bitmap != null) {
        onBitmap(bitmap)
    }
}

internal fun agentModeSelected(onSelect: (AgentMode) -> Unit): (String) -> Unit = { id ->
    onSelect(AgentMode.fromId(id))
}

internal fun deviceSelected(onSelect: (DeviceItem) -> Unit): (String) -> Unit = { id ->
    onSelect(DeviceItem.fromId(id))
}

// Blank input is passed on as null.
internal fun blankAsNull(onChange: (String?) -> Unit): (String) -> Unit = {
    onChange(if (it.isNotBlank()) it else null)
}

/**
 * Ids that fromId cannot resolve give null and are dropped without calling onSelect.
 */
internal fun languageSelected(onSelect: (Language) -> Unit): (String) -> Unit = { id ->
    val language = Language.fromId(id)
    if (language != null) {
        onSelect(language)
    }
}

// Values are scaled to three quarters before being passed on.
internal fun scaledValue(onChange: (Float) -> Unit): (Float?) -> Unit = { value ->
    if (value != null) {
        // For example, 0.8 is passed on as 0.6, and null is dropped, unlike scaledStability.
        onChange(value * 0.75f)
    }
}

/**
 * Null counts as 0, so the callback always fires, receiving 0 in that case.
 */
internal fun scaledStability(onStabilityChange: (Float) -> Unit): (Float?) -> Unit = { value ->
    onStabilityChange((value ?: 0f) * 0.75f)
}
