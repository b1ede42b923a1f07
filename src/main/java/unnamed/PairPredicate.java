/*
 * Declares a two-argument test that takes a Node and an Element.
 */
package unnamed;

public interface PairPredicate {
    boolean test(Node elem1, Element elem2);
}
