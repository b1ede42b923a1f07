/*
 * Holds an int value with a kind tag; getValue returns the stored value whatever the kind.
 */
package unnamed;

public final class IndexedValue {
    public final int kind;
    public final int value;

    /**
     * The source argument is not read; kind is set to 0.
     */
    public IndexedValue(ValueSource source, int i) {
        this.kind = 0;
        this.value = i;
    }

    public int getValue() {
        switch (this.kind) {
            case 1:
                return this.value;
            case 2:
                return this.value;
            default:
                return this.value;
        }
    }

    /**
     * The value comes first here and the kind second.
     */
    public IndexedValue(int i, int kind) {
        this.kind = kind;
        this.value = i;
    }
}
