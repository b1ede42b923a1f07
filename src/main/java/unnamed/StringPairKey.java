/*
 * Key made of two strings that compares and hashes on both parts. combinedText gives their
 * concatenation.
 */
package unnamed;

public final class StringPairKey extends PropertyParser {
    public final String prefix;
    public final String suffix;

    public StringPairKey(String prefix, String suffix) {
        super(29);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof StringPairKey))
            return false;
        StringPairKey key = (StringPairKey) other;
        if (!EqualsUtil.areEqual(this.prefix, key.prefix))
            return false;
        return EqualsUtil.areEqual(this.suffix, key.suffix);
    }

    @Override
    public final String combinedText() {
        return this.prefix + this.suffix;
    }

    @Override
    public final int hashCode() {
        // Agrees with equals by using both fields. ("a","bc") and ("ab","c") stay distinct keys
        // even though combinedText gives "abc" for both.
        return this.prefix.hashCode() * 31 + this.suffix.hashCode();
    }

}
