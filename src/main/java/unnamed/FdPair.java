/*
 * Pairs two ints, first and fileDescriptor, as an IndexMapping. Both map methods return the index
 * unchanged and run a bounds check against one field only when the index lies between 0 and the
 * other field. kind decides what toString prints.
 */
package unnamed;

public final class FdPair implements IndexMapping {
    // 0 prints the fields in toString, any other value the default text
    public final int kind;
    public int first;
    public int fileDescriptor;

    public FdPair(int first, int last) {
        kind = 1;
        this.first = first;
        this.fileDescriptor = last;
    }

    @Override public int mapFirst(int at) {
        // With fileDescriptor 5, an at of 7 or -1 is returned with no check.
        if (at < 0 || at > fileDescriptor) return at;
        Bounds.checkFirst(at, first, at);
        return at;
    }

    @Override public int mapSecond(int at) {
        if (at < 0 || at > first) return at;
        Bounds.checkSecond(at, fileDescriptor, at);
        return at;
    }

    @Override public String toString() {
        switch (kind) {
            case 0: {
                StringBuilder sb = new StringBuilder();
                ml0.u(getClass(), sb, "[first=");
                sb.append(first).append(", fd=");
                return ml0.n(sb, fileDescriptor, "]");
            }
            default:
                return super.toString();
        }
    }

    public FdPair() {
        kind = 0;
    }
}
