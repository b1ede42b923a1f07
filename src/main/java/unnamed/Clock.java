/*
 * Records System.nanoTime() once, when the class first initializes, beside a zero flag.
 */
package unnamed;

public abstract class Clock {
    public static final int ZERO_FLAG = 0;
    public static final long startNanos = System.nanoTime();
}
