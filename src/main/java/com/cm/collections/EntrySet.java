/*
 * Every operation goes through the MapCollections adapter: colGetEntry(i, 0) reads the key at
 * index i and colGetEntry(i, 1) reads the value. Entry sets compare through colIsEqualSet and hash
 * as the sum of the entry hashes, so equal content gives equal results whatever the order. The
 * iterator itself answers getKey, getValue and setValue for the index it stands on, and it checks
 * entryValid before each access.
 */
package com.cm.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Live view of the map's entries. The iterator hands out itself as the current entry, so an entry
 * is valid only until the next call to next(). addAll puts entries; single add and removals other
 * than through the iterator are not supported.
 */
final class EntrySet implements Set {
    final MapCollections collection;

    EntrySet(MapCollections collection) {
        this.collection = collection;
    }

    @Override
    public final boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection c) {
        // The result compares the sizes before and after, so it is true only when the count
        // changed.
        int oldSize = collection.colGetSize();
        for (Object o : c) {
            Map.Entry entry = (Map.Entry) o;
            collection.colPut(entry.getKey(), entry.getValue());
        }
        return oldSize != collection.colGetSize();
    }

    @Override
    public final void clear() {
        collection.colClear();
    }

    @Override
    public final boolean contains(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        // A key found with an unequal value counts as absent; an entry with a null value matches a
        // stored null.
        Map.Entry e = (Map.Entry) o;
        int index = collection.colIndexOfKey(e.getKey());
        if (index < 0) {
            return false;
        }
        Object value = collection.colGetEntry(index, 1);
        return value == null ? e.getValue() == null : value.equals(e.getValue());
    }

    @Override
    public final boolean containsAll(Collection c) {
        // Stops at the first miss; an empty collection gives true.
        for (Object o : c) {
            if (!contains(o)) {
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
        // Each iterator takes the size when it is created, so entries added later are not reached.
        return new EntryIterator(collection);
    }

    @Override
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int size() {
        return collection.colGetSize();
    }

    @Override
    public final Object[] toArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object[] toArray(Object[] array) {
        throw new UnsupportedOperationException();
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
            Object value = collection.colGetEntry(i, 1);
            // Each entry adds its key hash XOR its value hash, with null as 0: hashes 3 and 5 add
            // 6.
            result += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    /**
     * Walks the entries by index and is itself the current entry.
     */
    static final class EntryIterator implements Iterator, Map.Entry {
        final MapCollections collection;
        /**
         * Index of the last entry to visit; -1 for an empty map, so hasNext is false at once.
         */
        int end;
        /**
         * -1 before the first next, which moves it to 0.
         */
        int index = -1;
        /**
         * next sets it and remove clears it, so entry access before next or after remove throws.
         */
        boolean entryValid = false;

        EntryIterator(MapCollections collection) {
            this.collection = collection;
            this.end = collection.colGetSize() - 1;
        }

        @Override
        public final boolean hasNext() {
            return index < end;
        }

        @Override
        public final Object next() {
            index++;
            entryValid = true;
            // Returns the iterator itself as the entry, so an entry kept past the next call shows
            // the next entry's data.
            return this;
        }

        @Override
        public final void remove() {
            if (!entryValid) {
                throw new IllegalStateException();
            }
            collection.colRemoveAt(index);
            // Stepping index and end back keeps the walk aligned with the map, which now has one
            // entry fewer, so the next call lands on the entry that followed the removed one.
            index--;
            end--;
            // A second remove without a next in between throws.
            entryValid = false;
        }

        @Override
        public final Object getKey() {
            checkValid();
            return collection.colGetEntry(index, 0);
        }

        @Override
        public final Object getValue() {
            checkValid();
            return collection.colGetEntry(index, 1);
        }

        @Override
        public final Object setValue(Object object) {
            checkValid();
            // Writes through to the map at the current index.
            return collection.colSetValue(index, object);
        }

        private void checkValid() {
            if (!entryValid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
        }

        @Override
        public final boolean equals(Object o) {
            checkValid();
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry e = (Map.Entry) o;
            Object key = collection.colGetEntry(index, 0);
            Object value = collection.colGetEntry(index, 1);
            // Compares key and value with the current entry, treating null the same on both sides.
            return (key == null ? e.getKey() == null : key.equals(e.getKey()))
                    && (value == null ? e.getValue() == null : value.equals(e.getValue()));
        }

        @Override
        public final int hashCode() {
            checkValid();
            Object key = collection.colGetEntry(index, 0);
            Object value = collection.colGetEntry(index, 1);
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        @Override
        public final String toString() {
            // Goes through getKey, so it also throws when no entry is current.
            return getKey() + "=" + getValue();
        }
    }
}
