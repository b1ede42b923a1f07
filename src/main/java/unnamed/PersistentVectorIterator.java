/*
 * Walks a PersistentVector in both directions, reading positions below rootSize through a
 * TrieIterator over the trie and later positions straight from the tail array. Every operation
 * first compares expectedModCount with the vector's count. Writes made through this iterator
 * refresh that count, the size and the trie cursor via updateRoot, so only outside changes raise
 * ConcurrentModificationException. lastReturned is -1 whenever remove or set is not allowed.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public final class PersistentVectorIterator extends ListIteratorBase {
    public final PersistentVector list;
    public int lastReturned;
    public int expectedModCount;
    public TrieIterator leafIterator;

    public final void checkForComodification() {
        if (expectedModCount != list.modCount()) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final void add(Object o) {
        checkForComodification();
        list.add(index, o);
        index++;
        size = list.getSize();
        expectedModCount = list.modCount();
        lastReturned = -1;
        updateRoot();
    }

    /**
     * Rebuilds the trie cursor after a structural change. With no root, every element sits in the
     * tail and the cursor is dropped.
     */
    public final void updateRoot() {
        Object[] root = list.root;
        if (root == null) {
            leafIterator = null;
            return;
        }

        // l is the number of elements stored in the trie: size - 1 rounded down to a multiple of
        // 32. A size of 70 gives 64 and leaves 6 in the tail, while a size of 64 gives 32.
        int l = list.size - 1 & ~0x1f;
        int i = this.index;
        int j = i > l ? l : i;

        int k = list.shift / 5 + 1;
        TrieIterator leafIterator = this.leafIterator;
        if (leafIterator == null) {
            this.leafIterator = new TrieIterator(root, j, l, k);
        } else {
            leafIterator.index = j;
            leafIterator.rootSize = l;
            leafIterator.shift = k;

            // An existing cursor is reused, and its path array grows only when the trie has become
            // deeper.
            if (leafIterator.path.length < k) {
                leafIterator.path = new Object[k];
            }

            leafIterator.path[0] = root;

            // When the index equals the trie size, the cursor is reset one position back, and that
            // case is recorded in isAtFirst.
            boolean prebuffer = leafIterator.isAtFirst = (j == l);
            int j2 = j - (prebuffer ? 1 : 0);
            leafIterator.reset(j2, 1);
        }
    }

    @Override
    public final Object next() {
        checkForComodification();
        if (hasNext()) {
            int i = this.index;
            lastReturned = i;
            TrieIterator leafIterator = this.leafIterator;
            if (leafIterator == null) {
                Object[] tail = list.tail;
                this.index = i + 1;
                return tail[i];
            } else if (leafIterator.hasNext()) {
                this.index++;
                return leafIterator.next();
            } else {
                Object[] tail = list.tail;
                int j = this.index++;
                return tail[j - leafIterator.rootSize];
            }
        } else {
            ErrorLogger.throwNoSuchElement();
            return null;
        }
    }

    @Override
    public final Object previous() {
        checkForComodification();
        if (hasPrevious()) {
            int i = this.index;
            lastReturned = i - 1;
            TrieIterator leafIterator = this.leafIterator;
            if (leafIterator == null) {
                Object[] tail = list.tail;
                this.index = i - 1;
                return tail[i - 1];
            } else {
                int l = leafIterator.rootSize;
                // Positions above rootSize step back within the tail, while at or below it the
                // trie cursor moves back instead.
                if (i > l) {
                    Object[] tail = list.tail;
                    this.index = i - 1;
                    return tail[i - 1 - l];
                } else {
                    this.index = i - 1;
                    return leafIterator.previous();
                }
            }
        } else {
            ErrorLogger.throwNoSuchElement();
            return null;
        }
    }

    @Override
    public final void remove() {
        checkForComodification();
        int i = lastReturned;
        if (i == -1) {
            throw new IllegalStateException();
        } else {
            Object o = list;
            ((PersistentVector) o).removeAt(i);
            // After next, the removed element lay before the cursor, so the index moves back onto
            // it. After previous, lastReturned equals index and nothing moves.
            if (lastReturned < index) {
                index = lastReturned;
            }
            size = list.getSize();
            expectedModCount = list.modCount();
            lastReturned = -1;
            updateRoot();
        }
    }

    @Override
    public final void set(Object o) {
        checkForComodification();
        int i = lastReturned;
        if (i == -1) {
            throw new IllegalStateException();
        } else {
            Object o2 = list;
            ((PersistentVector) o2).set(i, o);
            expectedModCount = list.modCount();
            updateRoot();
        }
    }

    public PersistentVectorIterator(PersistentVector list, int i) {
        super(i, list.size);
        this.list = list;
        expectedModCount = list.modCount();
        lastReturned = -1;
        updateRoot();
    }
}
