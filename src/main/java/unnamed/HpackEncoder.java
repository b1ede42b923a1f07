/*
 * Encodes header lists as HPACK header blocks written to sink, and keeps the dynamic table that
 * indexed references point into. encodeHeaders drives the work: it first emits any pending table
 * size updates, then for each header looks for a full or name-only match in StaticTable and the
 * dynamic table and writes an indexed field or a literal. It calls writeString for literal names
 * and values and writeInteger for every prefixed integer. Indexed literals go through insertEntry,
 * which calls evictToSize to stay within capacity, so this table must stay in step with the
 * decoder's copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class HpackEncoder {
    public final OutputBuffer sink;
    /**
     * Smallest size requested since the last header block; Integer.MAX_VALUE means none, and
     * encodeHeaders resets it to that value after emitting it.
     */
    public int pendingMinSize;
    /**
     * Upper limit in bytes on the sum of entry sizes held in table; 4096 at start.
     */
    public int capacity;
    /**
     * Entries fill from the end of the array toward index 0: the newest sits at head + 1 and the
     * oldest at table.length - 1.
     */
    public HeaderEntry[] table;
    /**
     * Index of the next free slot; 7 with 8 slots means an empty table.
     */
    public int head;
    /**
     * Sum of HeaderEntry.size over the entries held, kept within capacity by insertEntry.
     */
    public int tableSize;
    public int entryCount;
    public boolean tableSizeUpdatePending;

    public HpackEncoder(OutputBuffer sink) {
        this.sink = sink;
        this.pendingMinSize = Integer.MAX_VALUE;
        this.capacity = 4096;
        this.table = new HeaderEntry[8];
        this.head = 7;
    }

    // drops the oldest table entries until at least i bytes are freed
    public final void evictToSize(int i) {
        // Walks from the oldest slot toward head, subtracting each size until i is covered, then
        // shifts the surviving entries up by the number removed and nulls the freed low slots.
        // Example: 8 slots, head 4, entries at 5, 6 and 7, and i no larger than the size at 7:
        // slot 7 is dropped, slots 5 and 6 move to 6 and 7, slot 5 is nulled and head becomes 5.
        int i2;
        // Zero or negative i, as when the new entry still fits, evicts nothing.
        if (i > 0) {
            int i3 = 0;
            int length = this.table.length - 1;
            while (true) {
                i2 = this.head;
                if (length < i2 || i <= 0) {
                    break;
                }
                HeaderEntry entry = this.table[length];
                entry.getClass();
                i -= entry.size;
                int i4 = this.tableSize;
                HeaderEntry entry2 = this.table[length];
                entry2.getClass();
                this.tableSize = i4 - entry2.size;
                this.entryCount--;
                i3++;
                length--;
            }
            HeaderEntry[] entries = this.table;
            int i5 = i2 + 1;
            System.arraycopy(entries, i5, entries, i5 + i3, this.entryCount);
            HeaderEntry[] entries2 = this.table;
            int i6 = this.head + 1;
            Arrays.fill(entries2, i6, i6 + i3, (Object) null);
            this.head += i3;
        }
    }

    /**
     * Adds entry as the newest dynamic table entry, first evicting the oldest ones so that
     * tableSize + entry.size stays within capacity.
     */
    public final void insertEntry(HeaderEntry entry) {
        int i = entry.size;
        int i2 = this.capacity;
        // An entry larger than the whole capacity empties the table and is not stored.
        if (i > i2) {
            HeaderEntry[] entries = this.table;
            ArrayUtil.fill(0, entries.length, null, entries);
            this.head = this.table.length - 1;
            this.entryCount = 0;
            this.tableSize = 0;
            return;
        }
        evictToSize((this.tableSize + i) - i2);
        int newCount = this.entryCount + 1;
        HeaderEntry[] entries2 = this.table;
        // When every slot is full (head is -1), the array doubles and the old entries go to its
        // upper half. Example: 8 full slots become 16, with the entries at 8..15 and head at 7.
        if (newCount > entries2.length) {
            HeaderEntry[] grown = new HeaderEntry[entries2.length * 2];
            System.arraycopy(entries2, 0, grown, entries2.length, entries2.length);
            // Read before table is replaced, so this is the old length minus 1, the last free slot
            // below the moved entries.
            this.head = this.table.length - 1;
            this.table = grown;
        }
        int index = this.head;
        this.head = index - 1;
        this.table[index] = entry;
        this.entryCount++;
        this.tableSize += i;
    }

    /**
     * Writes a string literal with a 7-bit length prefix whose high bit, 128, marks Huffman
     * coding.
     */
    public final void writeString(ByteSequence bytes) {
        bytes.getClass();
        int length = bytes.size();
        long j = 0;
        for (int i = 0; i < length; i++) {
            byte value = bytes.getByte(i);
            // Sums the Huffman code length in bits of each byte; (j + 7) >> 3 then rounds up to
            // whole bytes, e.g. 21 bits give 3 bytes.
            j += (long) HuffmanTable.CODE_LENGTHS[value & 255];
        }
        int length2 = bytes.size();
        OutputBuffer out = this.sink;
        // Huffman-encode only when that is shorter than the raw bytes
        if (((int) ((j + 7) >> 3)) < length2) {
            OutputBuffer encoded = new OutputBuffer();
            long j2 = 0;
            int bitCount = 0;
            int length3 = bytes.size();
            for (int i2 = 0; i2 < length3; i2++) {
                byte value2 = bytes.getByte(i2);
                int i3 = value2 & 255;
                int i4 = HuffmanTable.CODES[i3];
                byte b = HuffmanTable.CODE_LENGTHS[i3];
                // Appends each code to the bit accumulator and emits whole bytes from the top of
                // the pending bits; only the low bitCount bits are still unwritten after each
                // step.
                j2 = (j2 << b) | ((long) i4);
                bitCount += b;
                while (bitCount >= 8) {
                    bitCount -= 8;
                    encoded.writeByte((int) (j2 >> bitCount));
                }
            }
            if (bitCount > 0) {
                // Pads the last partial byte with 1 bits: e.g. 3 pending bits shift left by 5 and
                // are ORed with 255 >>> 3 = 31.
                encoded.writeByte((int) ((j2 << (8 - bitCount)) | (255 >>> bitCount)));
            }
            ByteSequence encodedBytes = encoded.readByteSequence(encoded.size);
            writeInteger(encodedBytes.size(), 127, 128);
            encodedBytes.write(out, encodedBytes.size());
            return;
        }
        writeInteger(bytes.size(), 127, 0);
        bytes.write(out, bytes.size());
    }

    public final void encodeHeaders(ArrayList headers) {
        // A pending update first emits the smallest size seen, when it is below capacity, and then
        // the current capacity, each with a 5-bit prefix and the 32 flag.
        if (this.tableSizeUpdatePending) {
            int i = this.pendingMinSize;
            if (i < this.capacity) {
                writeInteger(i, 31, 32);
            }
            this.tableSizeUpdatePending = false;
            this.pendingMinSize = Integer.MAX_VALUE;
            writeInteger(this.capacity, 31, 32);
        }
        int size = headers.size();
        for (int i2 = 0; i2 < size; i2++) {
            HeaderEntry entry = (HeaderEntry) headers.get(i2);
            // Names are matched and written in lower case, but insertEntry stores the original
            // entry, not the lowered name.
            ByteSequence name = entry.name.toLowerCaseAscii();
            ByteSequence value = entry.value;
            // NAME_INDEX gives the 0-based position of a name in StaticTable.ENTRIES, so
            // headerIndex is the 1-based index used on the wire.
            Integer num = (Integer) StaticTable.NAME_INDEX.get(name);
            int headerIndex;
            int headerNameIndex;
            if (num != null) {
                int iIntValue = num.intValue();
                headerIndex = iIntValue + 1;
                // Values are compared only for 1-based indices 2 to 7, against the found entry and
                // the next one; a match on the next one yields iIntValue + 2. Example: a name at
                // 0-based 1 whose value equals that of entry 2 gives headerIndex 3.
                if (2 <= headerIndex && headerIndex < 8) {
                    HeaderEntry[] staticEntries = StaticTable.ENTRIES;
                    if (EqualsUtil.areEqual(staticEntries[iIntValue].value, value)) {
                        headerNameIndex = headerIndex;
                    } else if (EqualsUtil.areEqual(staticEntries[headerIndex].value, value)) {
                        headerNameIndex = headerIndex;
                        headerIndex = iIntValue + 2;
                    } else {
                        headerNameIndex = headerIndex;
                        headerIndex = -1;
                    }
                } else {
                    headerNameIndex = headerIndex;
                    headerIndex = -1;
                }
            } else {
                headerNameIndex = -1;
                headerIndex = -1;
            }
            if (headerIndex == -1) {
                // Without a full static match, scans the dynamic table from newest to oldest; slot
                // head + 1 maps to ENTRIES.length + 1, so newer entries get smaller indices. A
                // name-only match is recorded only when the static table had no name match, and
                // the newest such match wins.
                int i22 = this.head + 1;
                int length = this.table.length;
                while (true) {
                    if (i22 >= length) {
                        break;
                    }
                    HeaderEntry entry2 = this.table[i22];
                    entry2.getClass();
                    if (EqualsUtil.areEqual(entry2.name, name)) {
                        HeaderEntry entry3 = this.table[i22];
                        entry3.getClass();
                        if (EqualsUtil.areEqual(entry3.value, value)) {
                            headerIndex = (i22 - this.head) + StaticTable.ENTRIES.length;
                            break;
                        } else if (headerNameIndex == -1) {
                            headerNameIndex = (i22 - this.head) + StaticTable.ENTRIES.length;
                        }
                    }
                    i22++;
                }
            }
            if (headerIndex != -1) {
                // Full match: indexed field with a 7-bit prefix and the 128 flag.
                writeInteger(headerIndex, 127, 128);
            } else if (headerNameIndex == -1) {
                // Unknown name: 64 starts a literal with incremental indexing and a literal name,
                // and the entry is then added to the table.
                this.sink.writeByte(64);
                writeString(name);
                writeString(value);
                insertEntry(entry);
            } else {
                ByteSequence prefix = HeaderEntry.PREFIX;
                name.getClass();
                prefix.getClass();
                // Names starting with HeaderEntry.PREFIX, other than PREFIX_EXCEPTION, are sent as
                // literals without indexing (4-bit prefix, flag 0) and are not added to the table;
                // all other names use incremental indexing (6-bit prefix, flag 64).
                if (name.startsWith(prefix, prefix.size()) && !EqualsUtil.areEqual(HeaderEntry.PREFIX_EXCEPTION, name)) {
                    writeInteger(headerNameIndex, 15, 0);
                    writeString(value);
                } else {
                    writeInteger(headerNameIndex, 63, 64);
                    writeString(value);
                    insertEntry(entry);
                }
            }
        }
    }

    /**
     * Writes i as an HPACK integer: the prefix mask i2 (e.g. 31 for 5 bits) is ORed with the flag
     * bits i3, and values at or above the mask continue in 7-bit groups, low group first, with 128
     * marking that more groups follow. Example: 1337 with mask 31 writes 31, then 1306 & 127 = 26,
     * ORed with 128 to give 154, then 1306 >>> 7 = 10.
     */
    public final void writeInteger(int i, int i2, int i3) {
        OutputBuffer out = this.sink;
        if (i < i2) {
            out.writeByte(i3 | i);
            return;
        }
        out.writeByte(i3 | i2);
        int remaining = i - i2;
        while (remaining >= 128) {
            out.writeByte((remaining & 127) | 128);
            remaining >>>= 7;
        }
        out.writeByte(remaining);
    }
}
