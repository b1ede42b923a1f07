/*
 * Wraps a byte array as a primitive ASN.1 value with tag 28. It gives both a binary encoding
 * through Asn1OutputStream and a text form of '#' followed by the hex of the tag, length and
 * content octets. Equality and hashing go by array contents. The array is kept by reference, so
 * changing it after construction changes the value.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class HexOctetString extends ValueBase implements Encodable {
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public final byte[] bytes;

    public HexOctetString(byte[] buf) {
        bytes = buf;
    }

    /**
     * Only the low eight bits of b are written, as two uppercase digits, so a negative byte such
     * as -1 prints as "FF".
     */
    public static void appendHexByte(StringBuffer sb, int b) {
        sb.append(HEX_DIGITS[(b >>> 4) & 0xF]);
        sb.append(HEX_DIGITS[b & 0xF]);
    }

    @Override
    public final String encodeValue() {
        int len = bytes.length;
        int lenOctets = Asn1OutputStream.lengthOctets(len);
        StringBuffer sb = new StringBuffer(3 + 2 * (lenOctets + len));
        sb.append("#1C"); // tag 28 in hex
        if (len >= 128) {
            // long form: length octets followed by a 0x80 | count prefix
            byte[] lenBytes = new byte[5];
            int remaining = len;
            int i = 5;
            for (;;) {
                // Length bytes are filled from the end, low byte first. For 300 (0x012C) the loop
                // stores 0x2C, then 0x01, and stops, and the prefix below becomes 0x82, giving
                // "82012C".
                lenBytes[--i] = (byte) remaining;

                remaining >>>= 8;
                if (remaining == 0) {
                    break;
                }
            }

            int l = 5 - i;
            lenBytes[--i] = (byte) (0x80 | l);

            while (i < 5) {
                appendHexByte(sb, lenBytes[i++]);
            }
        } else {
            appendHexByte(sb, len);
        }

        for (int j = 0; j < len; ++j) {
            appendHexByte(sb, bytes[j]);
        }

        return sb.toString();
    }

    @Override
    public final int hashCode() {
        return ByteArrays.contentHashCode(bytes);
    }

    @Override
    public final boolean matches(ValueBase obj) {
        if (!(obj instanceof HexOctetString other)) return false;
        return Arrays.equals(bytes, other.bytes);
    }

    @Override
    public final void encode(Asn1OutputStream out, boolean nested) throws IOException {
        out.writeEncoded(28, nested, bytes);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean nested) {
        return Asn1OutputStream.encodedLength(bytes.length, nested);
    }

    @Override
    public final String toString() {
        return encodeValue();
    }
}
