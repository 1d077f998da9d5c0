/*
 * Works through the same MapCollections adapter as the other views and reads keys as column 0.
 * Lookups go through colIndexOfKey, while containsAll and removeAll use the map from colGetMap.
 * hashCode sums the key hashes with null as 0, the Set rule, so it matches any equal set.
 */
package com.cm.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Live view of the map's keys. Removing a key removes its entry; adding is not supported.
 */
final class KeySet implements Set {
    final MapCollections collection;

    KeySet(MapCollections collection) {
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
        // A negative index means the key is absent.
        return collection.colIndexOfKey(object) >= 0;
    }

    @Override
    public final boolean containsAll(Collection c) {
        Map map = collection.colGetMap();
        for (Object key : c) {
            if (!map.containsKey(key)) {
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
        // Column 0 makes the shared iterator yield keys.
        return new MapCollectionIterator(collection, 0);
    }

    @Override
    public final boolean remove(Object object) {
        int index = collection.colIndexOfKey(object);
        if (index >= 0) {
            // Removes the whole entry, value included.
            collection.colRemoveAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection c) {
        Map map = collection.colGetMap();
        int oldSize = map.size();
        for (Object key : c) {
            map.remove(key);
        }
        // Compares sizes before and after, so duplicate or missing keys in c do not change the
        // result.
        return oldSize != map.size();
    }

    @Override
    public final boolean retainAll(Collection c) {
        int oldSize = collection.colGetSize();
        // Walking from the last index down means a removal only moves entries already checked, so
        // none is skipped.
        for (int i = oldSize - 1; i >= 0; i--) {
            if (!c.contains(collection.colGetEntry(i, 0))) {
                collection.colRemoveAt(i);
            }
        }
        return oldSize != collection.colGetSize();
    }

    @Override
    public final int size() {
        return collection.colGetSize();
    }

    @Override
    public final Object[] toArray() {
        // Copies column 0, the keys.
        return collection.colToArray(0);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return collection.colToArrayTyped(array, 0);
    }

    @Override
    public final boolean equals(Object object) {
        return MapCollections.colIsEqualSet(this, object);
    }

    @Override
    public final int hashCode() {
        int result = 0;
        for (int i = collection.colGetSize() - 1; i >= 0; i--) {
            Object key = collection.colGetEntry(i, 0);
            result += key == null ? 0 : key.hashCode();
        }
        return result;
    }
}
