package app.ui

import app.coroutines.LambdaDispatcher
import app.settings3.UiHelpers
import functions.Callback1
import functions.Callback2
import functions.CallbackRef
import layout.ConstraintsScope
import lazy.ListState
import result.UnitValue
import runtime.ComposeEmpty
import runtime.ComposerUtils
import runtime.UiComposer
import units.ConstraintsUtil
import units.PixelDensity

/**
 * BoxWithConstraints content that derives a column and row count from the available
 * space and shows the lines of [terminalPanelWidget] in a lazy column.
 *
 * @property maxWidthDp          density used to convert the panel padding to pixels
 * @property maxHeightDp         packed cell size: width in the high 32 bits, height in the low 32 bits
 * @property terminalCanvasSlot  effect restarted whenever the column or row count changes
 * @property modifier            state of the lazy column
 * @property keystroke           passed to the effect keyed on [modifier]
 * @property terminalPanelWidget lines, cursor row and status shown in the column
 * @property terminalCanvasSlot2 key of the effect observing the lines
 */
class BoxWithConstraintsContent(
    val maxWidthDp: PixelDensity,
    val maxHeightDp: Long,
    val terminalCanvasSlot: Callback2,
    val modifier: ListState,
    val keystroke: Callback1,
    val terminalPanelWidget: TerminalUiState,
    val terminalCanvasSlot2: Boolean,
) : CallbackRef {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as ConstraintsScope
        val composer = p2 as UiComposer
        val i = p3 as Number
        // When the flag bits under mask 6 are unset, composer.changed decides for the scope: 4
        // marks it changed and 2 marks it unchanged.
        val dirty = if (i.toInt() and 6 == 0) {
            i.toInt() or (if (composer.changed(scope)) 4 else 2)
        } else {
            i.toInt()
        }
        // Skips only when the flags under mask 19 equal 18 and the composer allows skipping.
        // Otherwise the whole body runs.
        if (dirty and 19 == 18 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            return UnitValue.INSTANCE
        }

        // Column and row counts in cells
        val panelPadding = TerminalScreens.panelPadding
        val padding2x = maxWidthDp.dpToPx(panelPadding) * 2
        val constraints = scope.constraints
        val constraintWidth = ConstraintsUtil.maxWidth(constraints) - padding2x
        // Columns are the usable width, minus padding on both sides, divided by the cell width
        // from the high 32 bits. For example, 1080 px wide with 16 px padding leaves 1048 px. With
        // 8 px cells that gives 131 columns, and a partial cell is dropped.
        val cols = (constraintWidth / (maxHeightDp shr 32).toInt()).toInt()

        // Rows use the full max height with no padding removed, divided by the cell height from
        // the low 32 bits. For example, 1920 px with 16 px cells gives 120 rows.
        val constraintHeight = ConstraintsUtil.maxHeight(constraints) / (maxHeightDp and 0xffffffffL).toInt()
        composer.startGroup(-1609521958)
        val effectCols = composer.changedInt(cols) or composer.changedInt(constraintHeight)
        val rememberedTerminalDims = effectCols or composer.changed(terminalCanvasSlot)
        var col = composer.rememberedValue()
        val empty = ComposeEmpty.EMPTY
        // The remembered effect is rebuilt on first composition or when cols, rows or
        // terminalCanvasSlot change. launchEffect2 is keyed on cols and rows, so a size change
        // restarts it.
        if (rememberedTerminalDims || col === empty) {
            col = PairAction(cols, constraintHeight, terminalCanvasSlot, null)
            composer.updateRememberedValue(col)
        }
        val charCountPair = col as Callback2
        composer.endGroup(false)
        ComposerUtils.launchEffect2(cols, constraintHeight, charCountPair, composer)

        // Effect keyed on the list state
        composer.startGroup(-1609502625)
        val rememberedKeystrokeModifier = composer.changed(modifier)
        val ROW = rememberedKeystrokeModifier or composer.changed(keystroke)
        var modCol = composer.rememberedValue()
        // This is rebuilt whenever the list state or keystroke changes, and the effect is keyed on
        // the list state alone.
        if (ROW || modCol === empty) {
            modCol = FetchWorkspaceData(modifier, keystroke, null)
            composer.updateRememberedValue(modCol)
        }
        val terminalModPair = modCol as Callback2
        composer.endGroup(false)
        ComposerUtils.launchEffect1(terminalModPair, composer, modifier)

        // Effect observing the lines
        val terminalState = terminalPanelWidget
        val lines = terminalState.lines
        val scrollTargetRow = ConstraintsUtil.maxHeight(constraints)
        val isTerminalRunning = terminalCanvasSlot2
        composer.startGroup(-1609485817)
        // The observer is rebuilt when the running flag, the list state or the terminal state
        // instance changes. Its effect restarts when the lines, the full max height or the running
        // flag change.
        val prevCursor = composer.changedBoolean(isTerminalRunning) or composer.changed(modifier) or composer.changedInstance(terminalState)
        var frameObservingFunc = composer.rememberedValue()
        if (prevCursor || frameObservingFunc === empty) {
            frameObservingFunc = ResetSelectionCoroutine(isTerminalRunning, modifier, terminalState, null)
            composer.updateRememberedValue(frameObservingFunc)
        }
        val observePair = frameObservingFunc as Callback2
        composer.endGroup(false)
        ComposerUtils.launchEffect3(lines, scrollTargetRow, isTerminalRunning, observePair, composer)

        // Cursor row, only while running
        val cursorRow = if (terminalState.status == StatusKind.RUNNING) {
            terminalState.cursorRow
        } else {
            null
        }

        val listModifier = androidx.compose.foundation.layout.a_2.l(
            androidx.compose.foundation.layout.c_2.c,
            panelPadding, 0f, 2,
        )
        composer.startGroup(-1609475124)
        val rememberedCursorRow = composer.changedInstance(terminalState) or composer.changed(cursorRow)
        var currentGeneration = composer.rememberedValue()
        if (rememberedCursorRow || currentGeneration === empty) {
            currentGeneration = LambdaDispatcher(terminalState, 11, cursorRow)
            composer.updateRememberedValue(currentGeneration)
        }
        val scrollFn = currentGeneration as Callback1
        composer.endGroup(false)

        UiHelpers.lazyColumn(
            listModifier,
            modifier,
            null,
            false,
            null,
            null,
            null,
            false,
            scrollFn,
            composer,
            6,
            252,
        )
        return UnitValue.INSTANCE
    }
}
