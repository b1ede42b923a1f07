/*
 * Intrinsic size queries built on the one abstract measure method. Each default wraps every child
 * Measurable in a SizedMeasurable tagged Min or Max and Width or Height. It then builds
 * constraints from the given cross-axis size, measures in an IntrinsicsScope that carries the
 * caller's layout direction, and reads one dimension of the result. An empty list still calls
 * measure, with no children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface IntrinsicSizing {
    default int intrinsicMaxHeight(LayoutScope scope, List list, int width) {
        int size = list.size();
        ArrayList arrayList = new ArrayList(size);
        for (int index = 0; index < size; index++) {
            // The trailing 0 is passed the same way in all four queries; only the bound and
            // dimension tags differ between them.
            arrayList.add(new SizedMeasurable((Measurable) list.get(index), IntrinsicBound.Max, IntrinsicDimension.Height, 0));
        }
        // Width fixes the cross axis when asking for a height; the width queries below pass height
        // in the second position instead.
        long constraints = ConstraintsFactory.create(width, 0, 13);
        // Only the height of the result is used; its width is ignored.
        return measure(new IntrinsicsScope(scope, scope.getLayoutDirection()), arrayList, constraints).getHeight();
    }

    default int intrinsicMaxWidth(LayoutScope scope, List list, int height) {
        int size = list.size();
        ArrayList arrayList = new ArrayList(size);
        for (int index = 0; index < size; index++) {
            arrayList.add(new SizedMeasurable((Measurable) list.get(index), IntrinsicBound.Max, IntrinsicDimension.Width, 0));
        }
        long constraints = ConstraintsFactory.create(0, height, 7);
        return measure(new IntrinsicsScope(scope, scope.getLayoutDirection()), arrayList, constraints).getWidth();
    }

    default int intrinsicMinHeight(LayoutScope scope, List list, int width) {
        int size = list.size();
        ArrayList arrayList = new ArrayList(size);
        for (int index = 0; index < size; index++) {
            arrayList.add(new SizedMeasurable((Measurable) list.get(index), IntrinsicBound.Min, IntrinsicDimension.Height, 0));
        }
        long constraints = ConstraintsFactory.create(width, 0, 13);
        return measure(new IntrinsicsScope(scope, scope.getLayoutDirection()), arrayList, constraints).getHeight();
    }

    default int intrinsicMinWidth(LayoutScope scope, List list, int height) {
        int size = list.size();
        ArrayList arrayList = new ArrayList(size);
        for (int index = 0; index < size; index++) {
            arrayList.add(new SizedMeasurable((Measurable) list.get(index), IntrinsicBound.Min, IntrinsicDimension.Width, 0));
        }
        long constraints = ConstraintsFactory.create(0, height, 7);
        return measure(new IntrinsicsScope(scope, scope.getLayoutDirection()), arrayList, constraints).getWidth();
    }

    MeasureResult measure(MeasureScope scope, List list, long constraints);
}
