/*
 * Builds a CursorAnchorInfo from the latest text field snapshot and sends it through the input
 * method manager held by runtime. Nothing is sent unless the IME is active for runtime.primary and
 * every snapshot field is set. Each call reuses one builder, value array and Matrix, then adds the
 * selection, an optional insertion marker, optional composing-character bounds and API-gated
 * extras.
 */
package app.input

import android.graphics.Matrix
import android.os.Build
import android.view.inputmethod.CursorAnchorInfo
import L0.I_2
import L0.L
import R0.B_2
import R0.t_2
import W0.h_2
import Y2.Y_2
import j0.d_2

class CursorAnchorUpdater(
  val transformBlock: (k0.C_2) -> Unit,
  val runtime: OpenCodeRuntime
) {
  val lock = Any()
  /**
   * Reused across calls; reset() at the start of each build clears what the last call set.
   */
  val anchorInfoBuilder = CursorAnchorInfo.Builder()
  val matrixValues = k0.C_2.a()
  val matrix = Matrix()
  /**
   * Snapshot inputs; all five must be non-null before an update is sent.
   */
  var textFieldValue: B_2? = null
  var textLayoutResult: t_2? = null
  var textLayout: I_2? = null
  var clipBounds: d_2? = null
  var cursorRect: d_2? = null

  var includeEditorBounds = false
  var includeVisibility = false
  var compositionVisible = false
  var insertionMarkerVisible = false
  var hasPendingFlag = false
  var needsUpdate = false

  fun updateCursorAnchorInfo() {
    val inputMethodManager = runtime.inputMethodManager
    val view = runtime.primary
    val currentCursorRect: d_2
    val currentClipBounds: d_2
    val localTextFieldValue: B_2
    val localTextLayoutResult: t_2
    val localTextLayout: I_2

    // Copy nullable fields into local non-null vals
    val tfv = textFieldValue
    val tlr = textLayoutResult
    val tl = textLayout
    val cb = clipBounds
    val cr = cursorRect
    if (!inputMethodManager.isActive(view) || tfv == null || tlr == null || tl == null ||
      cb == null || cr == null
    ) {
      // needsUpdate keeps its value on this early return.
      return
    }

    currentCursorRect = cr
    currentClipBounds = cb
    localTextFieldValue = tfv
    localTextLayoutResult = tlr
    localTextLayout = tl

    // The value array goes through k0.C_2.d, transformBlock and k0.C_2.h with the cursor
    // rectangle's negated a and b, then is copied into the shared Matrix.
    val values = matrixValues
    k0.C_2.d(values)
    transformBlock(k0.C_2(values))
    k0.C_2.h(-currentCursorRect.a, -currentCursorRect.b, 0f, values)

    val androidMatrix = matrix
    k0.I_2.x(androidMatrix, values)

    run {
      val tf = localTextFieldValue
      val builder = anchorInfoBuilder
      builder.reset()
      builder.setMatrix(androidMatrix)

      val selection = tf.b
      val selStart = L.e(selection)
      val selEnd = L.d(selection)
      builder.setSelectionRange(selStart, selEnd)

      if (insertionMarkerVisible && selStart >= 0) {
        val transformedOffset = localTextLayoutResult.j(selStart)
        val bounds = localTextLayout.c(transformedOffset)
        // The width is the upper 32 bits of the packed c value.
        val layoutWidth = (localTextLayout.c shr 32).toInt()
        val x = F3.a_2.w(bounds.a, 0f, layoutWidth.toFloat())
        val top = bounds.b
        val bottom = bounds.d
        val topContained = F3.a_2.B(currentClipBounds, x, top)
        val bottomContained = F3.a_2.B(currentClipBounds, x, bottom)
        val textDirection = if (localTextLayout.a(transformedOffset) == h_2.Rtl) 4 else 0
        val autoFlags = if (topContained || bottomContained) 1 else 0
        // Flag 1 marks a visible region, 2 an invisible one and 4 RTL: both ends inside the clip
        // gives 1, exactly one gives 3, neither gives 2.
        val flags = if (topContained && bottomContained) autoFlags else autoFlags or 2
        builder.setInsertionMarkerLocation(x, top, bottom, bottom, textDirection or flags)
      }
    }

    if (compositionVisible) {
      val tf = localTextFieldValue
      var composedStart = -1
      var composedEnd = -1
      var composition = tf.c
      composedStart = if (composition != null) L.e(composition.a) else -1
      composition = tf.c
      composedEnd = if (composition != null) L.d(composition.a) else -1
      // An absent or empty composition skips the character bounds.
      if (composedStart >= 0 && composedStart < composedEnd) {
        anchorInfoBuilder.setComposingText(composedStart, tf.a.h.subSequence(composedStart, composedEnd))
        val transformedStart = localTextLayoutResult.j(composedStart)
        val transformedEnd = localTextLayoutResult.j(composedEnd)
        // Four floats for each transformed character, e.g. transformed offsets 5 to 8 give 12
        // slots; idx finds each offset's slot.
        val bounds = FloatArray((transformedEnd - transformedStart) * 4)
        val range = Y_2.N(transformedStart, transformedEnd)
        localTextLayout.b.a(range, bounds)

        var offset = composedStart
        while (offset < composedEnd) {
          val transformedOffset = localTextLayoutResult.j(offset)
          val idx = (transformedOffset - transformedStart) * 4
          val left = bounds[idx]
          val top = bounds[idx + 1]
          val right = bounds[idx + 2]
          val bottom = bounds[idx + 3]
          // Flags start at 1 unless a comparison puts the rectangle fully past the clip, then gain
          // 2 if either corner check fails and 4 for RTL.
          val baseFlags = if (currentClipBounds.d <= top || right <= currentClipBounds.a || currentClipBounds.c <= left || bottom <= currentClipBounds.b) 0 else 1
          var flags = baseFlags
          if (!F3.a_2.B(currentClipBounds, left, top) || !F3.a_2.B(currentClipBounds, right, bottom)) {
            flags = flags or 2
          }
          if (localTextLayout.a(transformedOffset) == h_2.Rtl) {
            flags = flags or 4
          }
          anchorInfoBuilder.addCharacterBounds(offset, left, top, right, bottom, flags)
          offset++
        }
      }
    }

    val sdk = Build.VERSION.SDK_INT
    // Editor bounds need API 33 and includeEditorBounds; visibility data needs API 34 and
    // includeVisibility.
    val skipEditorBounds = sdk < 33 || !includeEditorBounds
    if (!skipEditorBounds) {
      Api33Helper.applyCursorRect(anchorInfoBuilder, currentCursorRect)
    }

    if (sdk >= 34 && includeVisibility) {
      Api34Helper.applyTextLayout(anchorInfoBuilder, localTextLayout, currentClipBounds)
    }

    val info = anchorInfoBuilder.build()
    inputMethodManager.updateCursorAnchorInfo(view, info)
    // Cleared only after the info has been sent.
    needsUpdate = false
  }
}
