/*
 * Edit command that moves the selection. It clamps both bounds to the buffer length and passes
 * them to setSelection in ascending order, leaving the composing region alone.
 */
package editor.commands;

import app.opencode.util.CodecHelpers;
import math.MathUtils;

public final class SetSelectionCommand implements EditCommand {
    public final int end;
    public final int start;

    public SetSelectionCommand(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override // editor.commands.EditCommand
    public final void apply(EditorState state) {
        int clampedStart = MathUtils.clamp(this.start, 0, state.buffer.length());
        int clampedEnd = MathUtils.clamp(this.end, 0, state.buffer.length());
        // Equal bounds fall to the else branch and set a collapsed selection at that point.
        // Example: with length 10, start -3 and end 4 give 0 to 4, and start 7 and end 2 give 2 to
        // 7.
        if (clampedStart < clampedEnd) {
            state.setSelection(clampedStart, clampedEnd);
        } else {
            state.setSelection(clampedEnd, clampedStart);
        }
    }

    public final boolean equals(Object other) {
        boolean same = true;
        if (this == other) {
            return true;
        }
        if (!(other instanceof SetSelectionCommand)) {
            return false;
        }
        if (this.start != ((SetSelectionCommand) other).start) {
            same = false;
        } else if (this.end != ((SetSelectionCommand) other).end) {
            same = false;
        }
        return same;
    }

    public final int hashCode() {
        // The hash is 31 times start plus end, so start 1 with end 0 hashes to 31, the same as
        // start 0 with end 31.
        return (this.start * 31) + this.end;
    }

    public final String toString() {
        return CodecHelpers.appendIntChar(new StringBuilder("SetSelectionCommand(start=").append(this.start).append(", end="), this.end, ')');
    }
}
