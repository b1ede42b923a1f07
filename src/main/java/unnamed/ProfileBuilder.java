/*
 * Builds a list of entries, each a Pair of a string and an optional QualifierMap, plus a
 * separately held current entry. addEntry appends to entries, while setName and setCurrent only
 * replace currentEntry. In addEntry and setCurrent the qualifiers become a LinkedHashMap keyed by
 * IndexedEntry.index, so insertion order follows the iteration order of the qualifiers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ProfileBuilder {
    public final ArrayList entries;
    public Pair currentEntry;

    public ProfileBuilder(Host host, String str) {
        // The constructor's host and str arguments are not stored; currentEntry starts as ("V", no
        // qualifiers).
        this.entries = new ArrayList();

        this.currentEntry = new Pair("V", null);
    }

    public final void addEntry(String str, TypeQualifier... qualifiers) {
        // getClass() makes a null str fail here with a NullPointerException.
        str.getClass();
        QualifierMap qualifierMap = null;
        // No qualifiers give a null map, whereas setCurrent builds an empty map in that case.
        if (qualifiers.length != 0) {
            IndexedIterable iterable = new IndexedIterable(1, new ArraySource(3, qualifiers));
            int i = MapUtil.capacity(IterableUtil.sizeOrDefault(iterable));
            // The capacity from MapUtil.capacity is raised to at least 16.
            LinkedHashMap linkedHashMap = new LinkedHashMap(i < 16 ? 16 : i);
            Iterator iterator = iterable.iterator();
            while (true) {
                IndexedIterator indexedIterator = (IndexedIterator) iterator;
                if (!indexedIterator.inner.hasNext()) {
                    break;
                }
                IndexedEntry indexedEntry = (IndexedEntry) indexedIterator.next();
                linkedHashMap.put(indexedEntry.index, (TypeQualifier) indexedEntry.value);
            }
            qualifierMap = new QualifierMap(linkedHashMap);
        }
        Pair pair = new Pair(str, qualifierMap);
        this.entries.add(pair);
    }

    public final void setName(TypeDescriptor clipRect) {
        clipRect.getClass();
        // Only the descriptor string of the argument is kept, with no qualifiers.
        String str = clipRect.descriptor;
        this.currentEntry = new Pair(str, null);
    }

    public final void setCurrent(String str, TypeQualifier... qualifiers) {
        str.getClass();
        IndexedIterable iterable = new IndexedIterable(1, new ArraySource(3, qualifiers));
        int i = MapUtil.capacity(IterableUtil.sizeOrDefault(iterable));
        LinkedHashMap linkedHashMap = new LinkedHashMap(i < 16 ? 16 : i);
        Iterator iterator = iterable.iterator();
        while (true) {
            IndexedIterator indexedIterator = (IndexedIterator) iterator;
            if (!indexedIterator.inner.hasNext()) {
                break;
            }
            IndexedEntry indexedEntry = (IndexedEntry) indexedIterator.next();
            linkedHashMap.put(indexedEntry.index, (TypeQualifier) indexedEntry.value);
        }
        this.currentEntry = new Pair(str, new QualifierMap(linkedHashMap));
    }
}
