/*
 * Presents a BackingMap as a set: kind 0 behaves as the set of its entries, any other kind as the
 * set of its keys. Both kinds share size and clear with the map and reject add. contains, remove
 * and iteration go to the map, so changes pass straight through.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapSetView extends AbstractSetView {
    /**
     * Chooses the branch of every switch below: 0 for entries, anything else for keys.
     */
    public final int kind;
    public final BackingMap map;

    public MapSetView(int kind, BackingMap map) {
        super(0);
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int size() {
        switch (kind) {
            case 0:
                return map.size();
            default:
                return map.size();
        }
    }

    @Override
    public final boolean add(Object obj) {
        switch (kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) obj;
                throw new UnsupportedOperationException();
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (kind) {
            case 0: {
                map.clear();
                return;
            }
            default: {
                map.clear();
                return;
            }
        }
    }

    @Override
    public final boolean contains(Object obj) {
        switch (kind) {
            case 0: {
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                Object key = entry.getKey();
                BackingMap m = map;
                Object actualValue = m.get(key);
                Object expectedValue = entry.getValue();

                // With a non-null stored value, the entry matches only if that value equals the
                // entry's value. For a map holding a→null, the entry (a, null) falls through to
                // the key check and matches, while (b, null) does not.
                if (actualValue != null) {
                    return actualValue.equals(expectedValue);
                }

                // A null value only matches when the key is actually present.
                if (expectedValue != null || !m.containsKey(entry.getKey())) {
                    return false;
                }
                return true;
            }
            default: {
                return map.containsKey(obj);
            }
        }
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0: {
                return new EntryIterator(map);
            }
            default: {
                // Each call builds a fresh array of eight stripes, each created with 1, and hands
                // it to the key iterator.
                LockStripe[] stripes = new LockStripe[8];
                for (int i = 0; i < 8; i++) {
                    stripes[i] = new SharedLockStripe(1);
                }
                return new StripedKeyIterator(map, stripes);
            }
        }
    }

    @Override
    public final boolean remove(Object element) {
        int kind = this.kind;

        switch (kind) {
            case 0: {
                if (!(element instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) element;
                Object key = entry.getKey();
                Object expectedValue = entry.getValue();
                BackingMap m = this.map;
                // Conditional removal: the entry goes only if the key is currently mapped to the
                // given value.
                return m.remove(key, expectedValue);
            }
            default: {
                BackingMap m = this.map;
                // Presence is checked first so the result tells whether a key was removed, even
                // when its mapped value is null.
                boolean present = m.containsKey(element);

                if (present) {
                    m.remove(element);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
