/*
 * Combines unrelated helpers behind one open class. An instance acts as a Compose Shape that
 * always outlines a full rectangle, as an appcompat menu callback that handles nothing, and as a
 * TextDecoder for zero-terminated single-byte text. The kind field only changes toString. The
 * companion holds static helpers that turn base64, hex and UTF-8 text into okio ByteStrings, look
 * up enum entries by id, and delete text around emoji spans in an editor. It also holds two
 * mutable statics that every caller shares.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.agent.status

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.Editable
import android.text.Selection
import android.view.inputmethod.InputConnection
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.emoji2.text.EmojiSpan
import app.text.decode.TextDecoder
import app.theme.ThemeMode
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import okio.checkOffsetAndCount

open class EditorUtils(@JvmField val kind: Int) : Shape, MenuPresenter.Callback, TextDecoder {

    companion object {
        /**
         * Created on the first sharedFloatBuffer call and reused after that, so all callers share,
         * and may overwrite, the same 91 floats.
         */
        private var floatBuffer: FloatArray? = null

        @JvmField
        var instance: EditorUtils? = null

        @JvmStatic
        fun sharedFloatBuffer(): FloatArray {
            var buffer = floatBuffer
            if (buffer == null) {
                buffer = FloatArray(91)
                floatBuffer = buffer
            }
            return buffer
        }

        @JvmStatic
        fun decodeBase64(text: String): ByteString? {
            // Trailing padding and whitespace are stripped first, so "TWE=\n" leaves limit 3. An
            // empty or all-padding string yields an empty ByteString.
            var limit = text.length
            while (limit > 0 && (text[limit - 1] == '=' || text[limit - 1] == '\n'
                        || text[limit - 1] == '\r' || text[limit - 1] == ' '
                        || text[limit - 1] == '\t')
            ) limit--

            val outLen = (limit.toLong() * 6 / 8).toInt()
            val result = ByteArray(outLen)
            var oi = 0
            var dw = 0
            var di = 0
            for (pos in 0 until limit) {
                val b = text[pos].code
                val v: Int
                // Maps A-Z to 0-25, a-z to 26-51 and 0-9 to 52-61. Both '+' and '-' give 62 and
                // both '/' and '_' give 63, so standard and URL-safe input decode alike. Inner
                // whitespace is skipped, and any other char, including an inner '=', rejects the
                // whole input with null.
                if (b in 65..90) v = b - 65
                else if (b in 97..122) v = b - 71
                else if (b in 48..57) v = b + 4
                else if (b == 43 || b == 45) v = 62
                else if (b == 47 || b == 95) v = 63
                else if (b == 10 || b == 13 || b == 32 || b == 9) continue
                else return null

                // Six bits are shifted in per char. After every fourth char the low 24 bits hold
                // three bytes, which are written high to low, and the byte casts drop any older
                // bits.
                dw = dw shl 6 or v
                if (++di % 4 == 0) {
                    result[oi++] = (dw shr 16).toByte()
                    result[oi++] = (dw shr 8).toByte()
                    result[oi++] = dw.toByte()
                }

            }

            // One leftover char carries only 6 bits and is rejected. Two leftover chars carry 12
            // bits, and shifting left 12 then right 16 keeps their top 8 as one byte. Three carry
            // 18 bits and yield two bytes.
            when (di % 4) {
                1 -> return null
                2 -> result[oi++] = (dw shl 12 shr 16).toByte()
                3 -> {
                    result[oi++] = (dw shl 6 shr 16).toByte()
                    result[oi++] = (dw shl 6 shr 8).toByte()
                }
            }
            // Only skipped inner whitespace leaves oi short of the estimate, and in that case the
            // array is trimmed by copying.
            return (if (oi == result.size) result else result.copyOf(oi)).toByteString()
        }

        @JvmStatic
        fun decodeHex(hex: String): ByteString {
            // An odd length fails this require with IllegalArgumentException. A non-hex char
            // throws from digitToInt, which accepts either letter case.
            require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
            val bytes = ByteArray(hex.length / 2)
            for (i in bytes.indices) {
                val d1 = hex[i * 2].digitToInt(16) shl 4
                val d2 = hex[i * 2 + 1].digitToInt(16)
                // High nibble plus low nibble, so "7f" gives 112 + 15 = 127.
                bytes[i] = (d1 + d2).toByte()
            }
            return bytes.toByteString()
        }

        @JvmStatic
        fun encodeUtf8(text: String): ByteString {
            return text.encodeUtf8()
        }

        @JvmStatic
        fun findAgentById(id: String): AgentId? =
            AgentId.entries.firstOrNull { it.id == id }

        /**
         * Unmatched ids fall back to ThemeMode.DARK instead of null.
         */
        @JvmStatic
        fun findModeById(id: String): ThemeMode =
            ThemeMode.entries.firstOrNull { it.id == id } ?: ThemeMode.DARK

        /**
         * Deletes only when the target range touches an EmojiSpan. The range is widened to cover
         * every such span and removed in one batch edit. Returns false and leaves the text
         * untouched for null arguments, negative lengths, a missing or non-collapsed selection, a
         * broken surrogate pair in code-point mode, or a range with no emoji span.
         */
        @JvmStatic
        fun deleteSurroundingText(
            connection: InputConnection?, editable: Editable?,
            beforeLength: Int, afterLength: Int, inCodePoints: Boolean
        ): Boolean {
            if (editable == null || connection == null || beforeLength < 0 || afterLength < 0) return false

            var start = Selection.getSelectionStart(editable)
            var end = Selection.getSelectionEnd(editable)
            if (start == -1 || end == -1) return false

            if (start != end) return false

            if (inCodePoints) {
                // Step back over whole code points; -1 marks an unpaired surrogate
                var remaining = Math.max(beforeLength, 0)
                var cursor = start
                // start stays -1 unless the backward walk completes, and the check after both
                // walks treats -1 as failure.
                start = -1
                if (cursor >= 0 && cursor <= editable.length && remaining >= 0) {
                    var waitingHighSurrogate = false
                    while (true) {
                        if (remaining == 0) {
                            start = cursor
                            break
                        }
                        // Reaching offset 0 succeeds with start 0 unless a low surrogate is still
                        // waiting for its high half.
                        if (--cursor < 0) {
                            if (!waitingHighSurrogate) start = 0
                            break
                        }
                        val ch = editable[cursor]
                        // A low surrogate sets the wait flag, and the next char back must be its
                        // high half. With cursor 5 after a pair at 3..4 and beforeLength 1, the
                        // walk ends with start 3.
                        if (waitingHighSurrogate) {
                            if (!Character.isHighSurrogate(ch)) break
                            waitingHighSurrogate = false
                            remaining--
                        } else if (!Character.isSurrogate(ch)) {
                            remaining--
                        } else if (Character.isHighSurrogate(ch)) {
                            break
                        } else {
                            waitingHighSurrogate = true
                        }
                    }
                }

                // Step forward over whole code points the same way
                remaining = Math.max(afterLength, 0)
                cursor = end
                val length = editable.length
                end = -1
                if (cursor >= 0 && cursor <= length && remaining >= 0) {
                    var waitingLowSurrogate = false
                    while (true) {
                        if (remaining == 0) {
                            end = cursor
                            break
                        }
                        // Reaching the end succeeds with end at the text length unless a high
                        // surrogate still awaits its low half.
                        if (cursor >= length) {
                            if (!waitingLowSurrogate) end = length
                            break
                        }
                        val ch = editable[cursor]
                        if (waitingLowSurrogate) {
                            if (!Character.isLowSurrogate(ch)) break
                            waitingLowSurrogate = false
                            remaining--
                            cursor++
                        } else if (!Character.isSurrogate(ch)) {
                            remaining--
                            cursor++
                        } else if (Character.isLowSurrogate(ch)) {
                            break
                        } else {
                            cursor++
                            waitingLowSurrogate = true
                        }
                    }
                }

                if (start == -1 || end == -1) return false
            } else {
                // Char mode only clamps to the text bounds, so cursor 2 with beforeLength 5 gives
                // start 0.
                start = Math.max(start - beforeLength, 0)
                end = Math.min(end + afterLength, editable.length)
            }

            // Each reported span widens the range, so a partly covered emoji is removed whole.
            val spans = editable.getSpans(start, end, EmojiSpan::class.java)
            if (spans != null && spans.isNotEmpty()) {
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    start = Math.min(spanStart, start)
                    end = Math.max(spanEnd, end)
                }
                // Clamping keeps the deletion inside the text whatever span positions were
                // returned.
                start = Math.max(start, 0)
                end = Math.min(end, editable.length)
                connection.beginBatchEdit()
                editable.delete(start, end)
                connection.endBatchEdit()
                return true
            }
            // With no emoji span in range, nothing is deleted.
            return false
        }

        @JvmStatic
        fun wrapBytes(bytes: ByteArray): ByteString {
            // Offset 0 with the full size always passes. copyOfRange then copies the array, so
            // later writes to bytes do not reach the result.
            checkOffsetAndCount(bytes.size.toLong(), 0L, bytes.size.toLong())
            return bytes.copyOfRange(0, bytes.size).toByteString()
        }
    }

    /**
     * Always the full-size rectangle; layout direction and density are ignored.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        return Outline.Rectangle(Rect(Offset.Zero, size))
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // no-op
    }

    /**
     * Stops at the first zero byte. Each byte maps to the char with the same 0-255 code, so the
     * 0xFF mask turns byte -23 into U+00E9.
     */
    override fun decode(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size)
        for (b in bytes) {
            if (b.toInt() == 0) break
            sb.append((b.toInt() and 0xFF).toChar())
        }
        return sb.toString()
    }

    /**
     * Reports every submenu as not handled.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean = false

    fun accepts(cs: CharSequence): Boolean = false

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(pm: PackageManager, pkg: String): Array<Signature> {
        // Unknown packages throw NameNotFoundException, and !! throws if the info carries no
        // signatures.
        return pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures!!
    }

    /**
     * kind 2 names itself RectangleShape; other kinds use the default Object string.
     */
    override fun toString(): String = when (kind) {
        2 -> "RectangleShape"
        else -> super.toString()
    }
}
