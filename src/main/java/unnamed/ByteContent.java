/*
 * Message holding a spec, which goes to the superclass, and the bytes as returned by Bytes.copyOf.
 */
package unnamed;

public final class ByteContent extends ByteArrayMessage {
    public final byte[] data;

    public ByteContent(ContentSpec spec, byte[] bytes) {
        super(spec);
        this.data = Bytes.copyOf(bytes);
    }
}
