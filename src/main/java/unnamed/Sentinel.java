/*
 * Provides twelve distinct, stateless instances; with no fields or methods of their own they
 * differ only by identity, so they can serve as markers compared by reference.
 */
package unnamed;

public final class Sentinel {

    public static final Sentinel sentinelOne = new Sentinel();
    public static final Sentinel sentinelTwo = new Sentinel();
    public static final Sentinel sentinelThree = new Sentinel();

    public static final Sentinel sentinelFour = new Sentinel();
    public static final Sentinel sentinelFive = new Sentinel();
    public static final Sentinel sentinelSix = new Sentinel();

    public static final Sentinel sentinelSeven = new Sentinel();
    public static final Sentinel sentinelEight = new Sentinel();
    public static final Sentinel sentinelNine = new Sentinel();

    public static final Sentinel sentinelTen = new Sentinel();
    public static final Sentinel sentinelEleven = new Sentinel();
    public static final Sentinel sentinelTwelve = new Sentinel();

}
