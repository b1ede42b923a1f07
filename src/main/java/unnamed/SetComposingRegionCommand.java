/*
 * Edit command that sets the composing region of an EditingBuffer to start and end, after clearing
 * any existing composition. Both ends are clamped to the text length and put in order, and equal
 * ends leave no composition. Equality and hashing use both ends.
 */
package unnamed;

public final class SetComposingRegionCommand implements EditCommand {
    public final int start;
    public final int end;

    public SetComposingRegionCommand(int i, int i2) {
        this.start = i;
        this.end = i2;
    }

    @Override
    public final void apply(EditingBuffer editingBuffer) {
        boolean z = editingBuffer.compositionStart != -1;
        CodedOutput buffer = editingBuffer.text;
        // Clearing first means a collapsed range, e.g. start -3 and end 0 both clamping to 0, ends
        // with no composition rather than keeping the old one.
        if (z) {
            editingBuffer.compositionStart = -1;
            editingBuffer.compositionEnd = -1;
        }
        // Example: with text length 5, start 7 and end 2 clamp to 5 and 2 and are swapped into
        // setComposition(2, 5).
        int clampedStart = MathUtils.coerceIn(this.start, 0, buffer.length());
        int clampedEnd = MathUtils.coerceIn(this.end, 0, buffer.length());
        if (clampedStart != clampedEnd) {
            if (clampedStart < clampedEnd) {
                editingBuffer.setComposition(clampedStart, clampedEnd);
            } else {
                editingBuffer.setComposition(clampedEnd, clampedStart);
            }
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SetComposingRegionCommand)) {
            return false;
        }
        SetComposingRegionCommand other = (SetComposingRegionCommand) obj;
        return this.start == other.start && this.end == other.end;
    }

    public final int hashCode() {
        // Computes start * 31 + end, e.g. (2, 5) gives 67; equal commands hash alike.
        return (this.start * 31) + this.end;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SetComposingRegionCommand(start=");
        sb.append(this.start);
        sb.append(", end=");
        return Hashing.appendClosing(sb, this.end, ')');
    }
}
