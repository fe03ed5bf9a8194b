/*
 * Edit command that marks a composing region in the editor buffer, clamping the requested bounds
 * to the text and putting them in order. Equality, hash and text form depend only on start and
 * end.
 */
package editor.commands;

import app.opencode.util.CodecHelpers;
import buffer.TextBuffer;
import math.MathUtils;

public final class SetComposingRegionCommand implements EditCommand {
    public final int end;
    public final int start;

    public SetComposingRegionCommand(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override // editor.commands.EditCommand
    public final void apply(EditorState state) {
        // Any existing composing region is cleared first, so a degenerate request leaves no region
        // at all.
        if (state.composingStart != -1) {
            state.composingStart = -1;
            state.composingEnd = -1;
        }
        TextBuffer mutableText = state.buffer;
        // Example: with a buffer of length 5, start 8 and end 2 clamp to 5 and 2, and the region
        // is set to 2 to 5.
        int clampedStart = MathUtils.clamp(this.start, 0, mutableText.length());
        int clampedEnd = MathUtils.clamp(this.end, 0, mutableText.length());
        // Equal clamped bounds, as with start 3 and end 3, set no region after the clear above.
        if (clampedStart != clampedEnd) {
            if (clampedStart < clampedEnd) {
                state.setComposingRegion(clampedStart, clampedEnd);
            } else {
                state.setComposingRegion(clampedEnd, clampedStart);
            }
        }
    }

    public final boolean equals(Object other) {
        boolean same = true;
        if (this == other) {
            return true;
        }
        if (!(other instanceof SetComposingRegionCommand)) {
            return false;
        }
        if (this.start != ((SetComposingRegionCommand) other).start) {
            same = false;
        } else if (this.end != ((SetComposingRegionCommand) other).end) {
            same = false;
        }
        return same;
    }

    public final int hashCode() {
        // Example: start 2 and end 7 hash to 69.
        return (this.start * 31) + this.end;
    }

    public final String toString() {
        return CodecHelpers.appendIntChar(new StringBuilder("SetComposingRegionCommand(start=").append(this.start).append(", end="), this.end, ')');
    }
}
