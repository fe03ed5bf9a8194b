package app.ui.text

import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import app.color.ColorMath
import app.draw.DrawStyleSpec
import app.draw.FillStyle
import app.draw.StrokeStyle
import app.geometry.PackedOffset
import app.geometry.PackedSize
import app.graphics.GraphicsValues
import app.graphics.PaintBrush
import app.graphics.ShadingBrush
import app.graphics.ShadowSpec
import app.graphics.SolidBrush
import app.paint.PaintDelegate
import app.runtime.ShaderFactory
import app.runtime.StateFactory
import app.runtime.ValueState
import app.style.TextDecorationFlags

/**
 * TextPaint that keeps the last brush, shadow, text decoration and draw style it was given,
 * so that a value equal to the current one is not applied again.
 *
 * Part of the work goes through a lazily created [PaintDelegate] wrapping this paint.
 */
class ComposeTextPaint(flags: Int) : TextPaint(flags) {

    @JvmField var textDecoration: TextDecorationFlags? = null

    @JvmField var color = 0

    @JvmField var paintDelegate: PaintDelegate? = null

    /**
     * Created on first use and kept, so every later call goes through the same delegate wrapping
     * this paint.
     */
    fun getPaintDelegate(): PaintDelegate = paintDelegate ?: PaintDelegate(this).also { paintDelegate = it }

    fun setColorInt(color: Int) {
        // A color equal to the last one applied returns early and is not passed to the delegate
        // again.
        if (GraphicsValues.sameValue(color, this.color)) return
        getPaintDelegate().applyMode(color)
        this.color = color
    }

    @JvmField var shadow: ShadowSpec? = null

    @JvmField var brush: PaintBrush? = null

    /**
     * Shader state for the [brush] and the [shaderSize] it was created for, reused while
     * both stay the same.
     */
    @JvmField var shader: ValueState? = null
    @JvmField var shaderSize: PackedSize? = null

    @JvmField var drawStyle: DrawStyleSpec? = null

    fun setBrush(
        brush: PaintBrush?,
        size: Long,
        alpha: Float
    ) {
        // A null brush drops the stored brush, size and shader state and removes the paint's
        // shader.
        if (brush == null) {
            shader = null
            this.brush = null
            shaderSize = null
            setShader(null)
        } else if (brush is SolidBrush) {
            applyColor(ColorMath.withAlpha(brush.color, alpha))
        } else if (brush is ShadingBrush) {
            // Keep the current shader while the brush and the size are unchanged.
            // 9205357640488583168L (0x7FC000007FC00000) packs two NaN dimensions: no usable size.
            val currentSize = shaderSize
            // A new shader state is built only when the brush or size differs from the stored
            // pair. A size that packs two NaN dimensions never builds one, so the previous shader
            // stays in use.
            if (
                (this.brush != brush || currentSize == null || !PackedSize.sameSize(currentSize.packed, size)) &&
                size != 9205357640488583168L
            ) {
                this.brush = brush
                this.shaderSize = PackedSize(size)
                shader = StateFactory.derived(
                    ShaderFactory(brush, size)
                )
            }

            // This runs even when no new shader was built, so the stored shader is reapplied. It
            // passes null when no shader state exists.
            getPaintDelegate().applyShader(shader?.value as Shader?)
            TextPaintAlpha.applyAlpha(this, alpha)
        }
    }

    fun applyColor(color: Long) {
        // 16L leaves the current color and shader untouched.
        if (color != 16L) {
            this.setColor(GraphicsValues.toArgb(color))

            // A solid color replaces any shading brush. Clearing brush and shaderSize makes the
            // next ShadingBrush build a fresh shader, even if it equals the old one.
            shader = null
            brush = null
            shaderSize = null
            setShader(null)
        }
    }

    fun setDrawStyle(style: DrawStyleSpec?) {
        // A null style leaves the current style as it is.
        if (style == null) return
        if (drawStyle != style) {
            drawStyle = style
            when (style) {
                FillStyle.instance -> {
                    this.style = Paint.Style.FILL
                }
                is StrokeStyle -> {
                    getPaintDelegate().applyStyle(1)
                    getPaintDelegate().applyStrokeWidth((style as StrokeStyle).width)
                    (getPaintDelegate().paint as Paint).strokeMiter = (style as StrokeStyle).miter
                    getPaintDelegate().applyStrokeJoin((style as StrokeStyle).join)
                    getPaintDelegate().applyStrokeCap((style as StrokeStyle).cap)
                    (getPaintDelegate().paint as Paint).pathEffect = null
                }
            }
        }
    }

    fun setShadow(shadow: ShadowSpec?) {
        if (shadow == null) return
        if (this.shadow != shadow) {
            this.shadow = shadow
            if (shadow == ShadowSpec.none) {
                clearShadowLayer()
            } else {
                // Android removes the shadow layer when the radius is 0, so a zero blur is raised
                // to the smallest positive float to keep a sharp shadow.
                setShadowLayer(
                    shadow.blurRadius.takeIf { it != 0f } ?: Float.MIN_VALUE,
                    PackedOffset.xOf(shadow.offset),
                    PackedOffset.yOf(shadow.offset),
                    GraphicsValues.toArgb(shadow.color)
                )
            }
        }
    }

    fun setTextDecoration(textDecoration: TextDecorationFlags?) {
        if (textDecoration == null) return
        if (this.textDecoration != textDecoration) {
            this.textDecoration = textDecoration

            // Bit 1 marks underline, bit 2 marks strike-through.
            isUnderlineText = (textDecoration.mask or 1) == textDecoration.mask

            // For example, mask 3 turns on both flags, while mask 1 turns on underline only.
            isStrikeThruText = (textDecoration.mask or 2) == textDecoration.mask
        }
    }
}
