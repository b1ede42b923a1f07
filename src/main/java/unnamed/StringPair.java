/*
 * Immutable pair of strings whose key is first, a colon, then second, compared and hashed by both
 * fields.
 */
package unnamed;

public final class StringPair extends PropertyParser {
    public final String first;
    public final String second;

    @Override
    public final String toKey() {
        return first + ":" + second;
    }

    @Override
    public final int hashCode() {
        // For ("a", "b") this gives 97 * 31 + 98 = 3105, so swapped pairs usually hash apart.
        int result = first.hashCode() * 31 + second.hashCode();
        return result;
    }

    @Override
    public final boolean equals( Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null and other PropertyParser subclasses.
        if (!(other instanceof StringPair)) {
            return false;
        }
        StringPair otherStringPair = (StringPair) other;
        if (!Objects2.areEqual(this.first, otherStringPair.first)) {
            return false;
        }
        if (!Objects2.areEqual(this.second, otherStringPair.second)) {
            return false;
        }
        return true;
    }

    public StringPair(String s1, String s2) {
        super(29);
        this.first = s1;
        this.second = s2;
    }

}
