/*
 * Immutable holder of one Spec and one Holder, both set in the constructor.
 */
package unnamed;

public final class SpecHolderPair {
    public final Spec spec;
    public final Holder holder;

    public SpecHolderPair(Spec spec, Holder holder) {
        super();
        this.spec = spec;
        this.holder = holder;
    }

}
