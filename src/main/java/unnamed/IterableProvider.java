/*
 * Contract for turning any single value into an Iterable.
 */
package unnamed;

public interface IterableProvider {
   Iterable iterableOf(Object value);
}
