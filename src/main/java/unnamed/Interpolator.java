/*
 * Single-method contract turning layout info, a packed size, available space and direction into an
 * int.
 */
package unnamed;

public interface Interpolator {
    int interpolate(LayoutInfo info, long size, int available, LayoutDirection layoutDirection);
}
