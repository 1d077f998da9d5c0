/*
 * Reads values as column 1 of the same MapCollections adapter. Values may repeat, so lookups by
 * value go through colIndexOfValue, and bulk removal checks every entry. equals and hashCode are
 * not overridden, so they stay Object's identity versions.
 */
package com.cm.collections;

import java.util.Collection;
import java.util.Iterator;

/**
 * Live view of the map's values. Removing a value removes the first entry holding it; adding is
 * not supported.
 */
final class ValuesCollection implements Collection {
    final MapCollections collection;

    ValuesCollection(MapCollections collection) {
        this.collection = collection;
    }

    @Override
    public final boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        collection.colClear();
    }

    @Override
    public final boolean contains(Object object) {
        // A negative index means no entry holds the value.
        return collection.colIndexOfValue(object) >= 0;
    }

    @Override
    public final boolean containsAll(Collection c) {
        for (Object value : c) {
            if (!contains(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return collection.colGetSize() == 0;
    }

    @Override
    public final Iterator iterator() {
        // Column 1 makes the shared iterator yield values.
        return new MapCollectionIterator(collection, 1);
    }

    @Override
    public final boolean remove(Object object) {
        int index = collection.colIndexOfValue(object);
        if (index >= 0) {
            collection.colRemoveAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection c) {
        return removeWhere(c, true);
    }

    @Override
    public final boolean retainAll(Collection c) {
        return removeWhere(c, false);
    }

    /**
     * Removes every entry whose value is (inC true) or is not (inC false) in c.
     */
    private boolean removeWhere(Collection c, boolean inC) {
        int oldSize = collection.colGetSize();
        for (int i = oldSize - 1; i >= 0; i--) {
            // c.contains decides, with c's own equality rules. Example: with values a, b, a and c
            // holding a, removeAll drops both a entries and retainAll drops b; going from the end
            // keeps the unvisited indexes in place.
            if (c.contains(collection.colGetEntry(i, 1)) == inC) {
                collection.colRemoveAt(i);
            }
        }
        // True only when at least one entry was removed.
        return oldSize != collection.colGetSize();
    }

    @Override
    public final int size() {
        return collection.colGetSize();
    }

    @Override
    public final Object[] toArray() {
        // Copies column 1, the values.
        return collection.colToArray(1);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return collection.colToArrayTyped(array, 1);
    }
}
