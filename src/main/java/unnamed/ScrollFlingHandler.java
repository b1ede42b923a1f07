/*
 * Handles scroll and fling callbacks on packed two-float values, reading the high 32 bits as one
 * float and the low 32 bits as another. scrollBy cancels when source 2 brings a nonzero high
 * float. performFling wraps the velocity in a VelocityVector. computeFlingOffset clamps and decays
 * the high float for axis 1 while keeping the low float.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class ScrollFlingHandler implements FlingHandler {

    public final ScrollSettings settings;

    public ScrollFlingHandler(ScrollSettings settings) {
        this.settings = settings;
    }

    @Override
    public long scrollBy(int source, long offsetPacked, long availablePacked) {
        int sourceType = source;
        long velocityPacked = availablePacked;

        if (sourceType == 2) {
            float velocityY = Float.intBitsToFloat((int) (velocityPacked >> 32));
            // Any nonzero high float aborts via CancellationException; every other case returns
            // 0L.
            if (velocityY != 0.0f) {
                throw new CancellationException("Scroll cancelled");
            }
        }
        return 0L;
    }

    @Override
    public Object performFling(long vector, long velocity, Continuation completion) {
        long packed = VelocityVector.pack(velocity, 0.0F, 0.0F, 1);
        return new VelocityVector(packed);
    }

    @Override
    public long computeFlingOffset(long offset, int direction) {
        ScrollFlingHandler self = this;
        long offsetValue = offset;
        int axis = direction;

        if (axis == 1) {
            FlingState itemMetrics = self.settings;
            float currentScroll = Float.intBitsToFloat((int) (offsetValue & 0xFFFFFFFFL));

            // A velocity within 1e-06 of zero, or a high float of exactly zero, yields 0L.
            if (Math.abs(itemMetrics.velocity()) > 1e-06 &&
                    Math.abs(Float.intBitsToFloat((int) (offsetValue >> 32))) > 0.0f) {

                float velocity = itemMetrics.velocity();
                float friction = itemMetrics.friction();
                // Example: velocity 100, friction 0.5 and bounds 10 and 20 give slowdown 50, sign
                // -1 and correction -30, so the range becomes [20, 50]; velocity -100 gives [-50,
                // -20].
                float slowdown = velocity * friction;
                float sign = -Math.signum(itemMetrics.velocity());
                float lowerScroll = itemMetrics.bounds().lower;
                float correction = (lowerScroll + itemMetrics.bounds().upper) * sign;
                float result1 = slowdown;
                float result2 = slowdown + correction;

                // The clamp range is ordered by the direction of the velocity.
                if (itemMetrics.velocity() > 0.0f) {
                    result1 = slowdown + correction;
                    result2 = slowdown;
                }

                float minScroll = result1;
                float maxScroll = result2;

                float currentScroll2 = MathUtils.clamp(
                        Float.intBitsToFloat((int) (offsetValue >> 32)),
                        minScroll,
                        maxScroll);

                // The decay curve is evaluated on the negated value, and its result is negated
                // back.
                float newScroll = -itemMetrics.decay.evaluate(-currentScroll2);
                // The new value fills the high 32 bits, while the original low float is masked
                // back into the low 32 bits.
                long packed = (long) Float.floatToRawIntBits(newScroll);
                packed = packed << 32;
                packed = packed & 0xFFFFFFFF00000000L;
                long scrollPosition = (long) Float.floatToRawIntBits(currentScroll);
                scrollPosition = scrollPosition & 0xFFFFFFFFL;
                long result = packed | scrollPosition;

                return result;

            } else {
                return 0L;
            }
        } else {
            return 0L;
        }
    }

}
