/*
 * Presents a Cycle as an endless Timeline. Times are reduced modulo a period built from the cycle.
 * advance and retreat hand the reduced time to the cycle, together with an edge segment chosen by
 * boundary.
 */
package unnamed;

public final class CyclicTimeline implements Timeline {
    public final Cycle inner;
    public final long offset;
    public final long period;

    public CyclicTimeline(Cycle cycle) {
        int labels = cycle.length();
        long total = cycle.duration() + labels;
        inner = cycle;
        // A cycle of duration 3 and length 2 gives a period of 5 × 1,000,000 = 5,000,000.
        period = total * 1000000;
        offset = 0;
    }

    @Override public final boolean isCyclic() {
        return true;
    }

    public final long wrap(long main) {
        long time = main + offset;
        // Non-positive times map to 0; otherwise, with a period of 5,000,000, a time of 12,000,000
        // gives 2,000,000.
        if (time <= 0) return 0;
        else {
            long period = this.period;
            return time - time / period * period;
        }
    }

    @Override public final long maxDuration(Segment from, Segment to, Segment hidden) {
        return Long.MAX_VALUE;
    }

    public final Segment boundary(long time, Segment from, Segment to, Segment hidden) {
        long offset = this.offset;
        long period = this.period;
        // Once the time runs past one full period, the inner cycle supplies the edge; within the
        // first period the passed segment is returned.
        if (time + offset > period) {
            return inner.advance(period - offset, from, hidden, to);
        }
        return to;
    }

    @Override public final Segment advance(long time, Segment from, Segment to, Segment hidden) {
        long main = wrap(time);
        Segment edge = boundary(time, from, hidden, to);
        return inner.advance(main, from, to, edge);
    }

    @Override public final Segment retreat(long time, Segment from, Segment to, Segment hidden) {
        long main = wrap(time);
        Segment edge = boundary(time, from, hidden, to);
        return inner.retreat(main, from, to, edge);
    }
}
