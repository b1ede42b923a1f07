/*
 * Holds one row of Placeables and the coordinates computed for them. The constructor records the
 * tallest item as maxCrossSize. place fills positions with one (x, y) pair per item by walking the
 * main axis, and shift later moves those main-axis values by a fixed amount. With reversed fixed
 * at false, x is the main axis and y the cross axis.
 */
package unnamed;

import java.util.List;

public final class PlacementRow {
    public final List items;
    public final Object content;
    public final long contentKey;
    public final VerticalAlignment verticalAlignment;
    public final LayoutDirection layoutDirection;
    public final int index;
    public final boolean reversed;
    public final int[] positions;

    public int position;
    public final int maxCrossSize;
    public int crossAxisPosition;

    public PlacementRow(int index, int spacing, List items, long alignmentData, Object blockMap, VerticalAlignment verticalAlignment, LayoutDirection layoutDirection) {
        this.index = index;
        this.items = items;
        contentKey = alignmentData;
        content = blockMap;
        this.verticalAlignment = verticalAlignment;
        this.layoutDirection = layoutDirection;
        reversed = false;
        int size = 0;
        int units = this.items.size();
        int result = 0;

        // Items of height 10, 24 and 16 leave size at 24; an empty list gives 0.
        while (result < units) {
            Placeable cell = (Placeable) this.items.get(result);
            int data = !reversed ? cell.height : cell.width;
            size = Math.max(size, data);
            ++result;
        }

        maxCrossSize = size;
        positions = new int[this.items.size() * 2];
        // Stays at Integer.MIN_VALUE until place runs.
        crossAxisPosition = Integer.MIN_VALUE;
    }

    public final void shift(int offset) {
        this.position = position + offset;
        int slot = 0;
        int[] positions = this.positions;
        int deep = positions.length;

        // positions hold (x, y) pairs; only the main-axis entry of each pair moves
        while (slot < deep) {
            // For a non-reversed row, shift(10) turns [0, 5, 30, 2] into [10, 5, 40, 2], and
            // position grows by 10 as well.
            if (reversed && slot % 2 == 1 || !reversed && slot % 2 == 0) {
                positions[slot] += offset;
            }
            ++slot;
        }
    }

    public final void place(int main, int cross, int expected) {
        float x;
        this.position = main;
        crossAxisPosition = (reversed) ? expected : cross;
        int idx = 0;
        List items = this.items;
        int its = items.size();
        while (idx < its) {
            final Placeable item = (Placeable) items.get(idx);
            final int index = idx * 2;
            boolean horizontal = reversed;
            if (horizontal) {
                x = (cross - item.width) / 2.0f;
                LayoutDirection direction = this.layoutDirection;
                int mult = direction == LayoutDirection.Ltr ? 1 : -1;
                positions[index] = Math.round(x * (1 + 0 * mult));
                positions[index + 1] = main;
                main += item.height;
            } else {
                // Each item starts where the previous one ended: widths 30 and 40 starting from
                // main 0 give x values 0 and 30.
                positions[index] = main;
                VerticalAlignment alignment = verticalAlignment;
                // With no alignment it calls the failure helpers and returns, leaving this pair
                // and all later pairs as they were.
                if (alignment == null) {
                    k11.b("null verticalAlignment");
                    Guard.fail();
                    return;
                }
                // y is where the alignment puts the item's height within expected, the cross size
                // supplied by the caller.
                positions[index + 1] = alignment.align(item.height, expected);
                main += item.width;
            }
            ++idx;
        }
    }
}
