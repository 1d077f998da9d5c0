/*
 * Implements java.util.Map over two parallel arrays: a sorted int array of key hashes, and an
 * Object array that keeps each key next to its value. Lookups binary-search the hashes and then
 * compare keys. put and removeAt keep the hashes in order by shifting both arrays, and they grow
 * or shrink capacity as they go. Arrays of capacity 4 and 8 are recycled through two class-wide
 * free lists guarded by the class lock; freeArrays fills them and allocArrays drains them. Key,
 * value and entry views come lazily from ArrayMapCollections, which reads the same fields
 * directly.
 */
package com.cm.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ActionMap implements Map {
    /**
     * Free lists of recycled arrays. Each cached Object[] holds the next cached array in slot 0
     * and its paired hashes array in slot 1. The Base pair is for capacity 4 and the TwiceBase
     * pair for capacity 8; each list is capped at 10 and only touched under the ActionMap.class
     * lock.
     */
    static Object[] mBaseCache;
    static int mBaseCacheSize;
    static Object[] mTwiceBaseCache;
    static int mTwiceBaseCacheSize;
    public static final ActionMap EMPTY_MAP = new ActionMap((byte) 0);
    /**
     * Compared by identity in allocArrays: a map whose hashes field is this very array is refused
     * any growth.
     */
    static final int[] EMPTY_INTS = new int[0];
    MapCollections mCollections;
    /**
     * Entry i keeps its key at index 2i and its value at 2i+1, so the length is twice the
     * capacity.
     */
    public Object[] array;
    /**
     * Key hashes in ascending order, parallel to the entries in array; a null key is stored with
     * hash 0, and the length is the capacity.
     */
    public int[] hashes;
    public int size;

    /**
     * Returns the entry index of key, or a negative value whose bitwise complement is where put
     * should insert it. Equal hashes sit next to each other, so after the binary search it scans
     * forward and then backward through that run. Example: with hashes [3,5,5,9] and an absent key
     * of hash 5, the forward scan stops at end = 3, and ~3 = -4 tells put to insert after the run.
     */
    final int indexOf(Object key, int hash) {
        int N = this.size;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(this.hashes, N, hash);
        if (index >= 0 && !key.equals(this.array[index << 1])) {
            int end = index + 1;
            while (end < N && this.hashes[end] == hash) {
                if (key.equals(this.array[end << 1])) {
                    return end;
                }
                end++;
            }
            int start = index - 1;
            while (start >= 0 && this.hashes[start] == hash) {
                if (key.equals(this.array[start << 1])) {
                    return start;
                }
                start--;
            }
            return end ^ -1;
        }
        return index;
    }

    /**
     * Same search as indexOf for the null key: it uses hash 0 and matches slots holding null
     * instead of calling equals.
     */
    final int indexOfNull() {
        int N = this.size;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(this.hashes, N, 0);
        if (index >= 0 && this.array[index << 1] != null) {
            int end = index + 1;
            while (end < N && this.hashes[end] == 0) {
                if (this.array[end << 1] == null) {
                    return end;
                }
                end++;
            }
            int start = index - 1;
            while (start >= 0 && this.hashes[start] == 0) {
                if (this.array[start << 1] == null) {
                    return start;
                }
                start--;
            }
            return end ^ -1;
        }
        return index;
    }

    /**
     * Gives this map fresh arrays sized for newSize entries, reusing a cached pair for capacity 4
     * or 8 when one is free. Nothing is copied, so callers keep the old arrays, copy what they
     * need, and then pass them to freeArrays.
     */
    private void allocArrays(int newSize) {
        if (this.hashes == EMPTY_INTS) {
            throw new UnsupportedOperationException("ArrayMap is immutable");
        } else if (newSize == 8) {
            synchronized (ActionMap.class) {
                if (mTwiceBaseCache != null) {
                    Object[] cached = mTwiceBaseCache;
                    // Pops the list head; its link slots 0 and 1 are cleared before the array
                    // holds entries.
                    this.array = cached;
                    mTwiceBaseCache = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    mTwiceBaseCacheSize--;
                    return;
                }
            }
        } else if (newSize == 4) {
            synchronized (ActionMap.class) {
                if (mBaseCache != null) {
                    Object[] cached = mBaseCache;
                    this.array = cached;
                    mBaseCache = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    mBaseCacheSize--;
                    return;
                }
            }
        }
        this.hashes = new int[newSize];
        this.array = new Object[(newSize << 1)];
    }

    /**
     * Pushes a capacity-4 or capacity-8 pair onto its list while that list holds fewer than 10;
     * other sizes, and pairs beyond the cap, are dropped. The Object array itself becomes the list
     * node, so callers must finish copying from it first.
     */
    private static void freeArrays(int[] oldHashes, Object[] oldArray, int oldSize) {
        if (oldHashes.length == 8) {
            synchronized (ActionMap.class) {
                if (mTwiceBaseCacheSize < 10) {
                    oldArray[0] = mTwiceBaseCache;
                    oldArray[1] = oldHashes;
                    // Clears slots 2 up to 2*oldSize-1 so cached arrays keep no old keys or
                    // values; slots 0 and 1 now carry the links.
                    for (int i = (oldSize << 1) - 1; i >= 2; i--) {
                        oldArray[i] = null;
                    }
                    mTwiceBaseCache = oldArray;
                    mTwiceBaseCacheSize++;
                }
            }
        } else if (oldHashes.length == 4) {
            synchronized (ActionMap.class) {
                if (mBaseCacheSize < 10) {
                    oldArray[0] = mBaseCache;
                    oldArray[1] = oldHashes;
                    for (int i = (oldSize << 1) - 1; i >= 2; i--) {
                        oldArray[i] = null;
                    }
                    mBaseCache = oldArray;
                    mBaseCacheSize++;
                }
            }
        }
    }

    public ActionMap() {
        this.hashes = ContainerHelpers.EMPTY_INTS;
        this.array = ContainerHelpers.EMPTY_OBJECTS;
        this.size = 0;
    }

    private ActionMap(byte marker) {
        this.hashes = EMPTY_INTS;
        this.array = ContainerHelpers.EMPTY_OBJECTS;
        this.size = 0;
    }

    @Override
    public final void clear() {
        // Only a map holding entries returns its arrays to the cache; afterwards it shares the
        // empty arrays again.
        if (this.size > 0) {
            freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        return key == null ? indexOfNull() >= 0 : indexOf(key, key.hashCode()) >= 0;
    }

    /**
     * Scans only the value slots (odd indexes) and returns the entry index; e.g. a match at slot 5
     * gives 5 >> 1 = 2. Null is matched by reference and anything else with equals; -1 means
     * absent.
     */
    final int indexOfValue(Object value) {
        int N = this.size * 2;
        Object[] values = this.array;
        int i = 1;
        if (value == null) {
            while (i < N) {
                if (values[i] == null) {
                    return i >> 1;
                }
                i += 2;
            }
            return -1;
        }
        while (i < N) {
            if (value.equals(values[i])) {
                return i >> 1;
            }
            i += 2;
        }
        return -1;
    }

    @Override
    public final boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @Override
    public final Object get(Object key) {
        // A missing key and a key mapped to null both give null.
        int index = key == null ? indexOfNull() : indexOf(key, key.hashCode());
        return index >= 0 ? this.array[(index << 1) + 1] : null;
    }

    private Object keyAt(int index) {
        return this.array[index << 1];
    }

    private Object valueAt(int index) {
        return this.array[(index << 1) + 1];
    }

    @Override
    public final boolean isEmpty() {
        return this.size <= 0;
    }

    /**
     * Replaces and returns the old value when the key exists; otherwise inserts at the position
     * encoded by the negative search result, keeping hashes sorted, and returns null.
     */
    @Override
    public final Object put(Object key, Object value) {
        int newSize;
        int hash;
        int index;
        if (key == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = indexOf(key, hash);
        }
        if (index >= 0) {
            int valueIndex = (index << 1) + 1;
            Object old = this.array[valueIndex];
            this.array[valueIndex] = value;
            return old;
        }
        int insertIndex = index ^ -1;
        if (this.size >= this.hashes.length) {
            // A full map below 4 grows to 4, one below 8 grows to 8, and from 8 on it grows by
            // half, so 8 becomes 12 and 12 becomes 18.
            if (this.size >= 8) {
                newSize = this.size + (this.size >> 1);
            } else {
                newSize = this.size >= 4 ? 8 : 4;
            }
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(newSize);
            // Copy before freeArrays, which wipes the old array's entry slots and reuses it as a
            // cache node.
            if (this.hashes.length > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, this.array, 0, oarray.length);
            }
            freeArrays(ohashes, oarray, this.size);
        }
        // Shift the tail one entry right in both arrays to open the slot, keeping hashes
        // ascending.
        if (insertIndex < this.size) {
            System.arraycopy(this.hashes, insertIndex, this.hashes, insertIndex + 1, this.size - insertIndex);
            System.arraycopy(this.array, insertIndex << 1, this.array, (insertIndex + 1) << 1, (this.size - insertIndex) << 1);
        }
        this.hashes[insertIndex] = hash;
        this.array[insertIndex << 1] = key;
        this.array[(insertIndex << 1) + 1] = value;
        this.size++;
        return null;
    }

    @Override
    public final Object remove(Object key) {
        int index = key == null ? indexOfNull() : indexOf(key, key.hashCode());
        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    /**
     * Removes entry index, which must be below size, and returns its value. Removing the only
     * entry releases the arrays; otherwise later entries shift left, and a map with capacity above
     * 8 that is under a third full moves into smaller arrays.
     */
    public final Object removeAt(int index) {
        int n;
        Object old = this.array[(index << 1) + 1];
        if (this.size <= 1) {
            freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        } else if (this.hashes.length <= 8 || this.size >= this.hashes.length / 3) {
            this.size--;
            if (index < this.size) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(this.array, (index + 1) << 1, this.array, index << 1, (this.size - index) << 1);
            }
            this.array[this.size << 1] = null;
            this.array[(this.size << 1) + 1] = null;
        } else {
            // The target uses the size before removal: one and a half times it when above 8, else
            // 8. E.g. capacity 24 with 7 entries shrinks to 8.
            if (this.size > 8) {
                n = this.size + (this.size >> 1);
            } else {
                n = 8;
            }
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(n);
            this.size--;
            // Copy the entries on each side of index from the old arrays, closing the gap.
            if (index > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, index);
                System.arraycopy(oarray, 0, this.array, 0, index << 1);
            }
            if (index < this.size) {
                System.arraycopy(ohashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(oarray, (index + 1) << 1, this.array, index << 1, (this.size - index) << 1);
            }
        }
        return old;
    }

    @Override
    public final int size() {
        return this.size;
    }

    /**
     * Equal to any Map of the same size that has the same key-to-value pairs. A null value matches
     * only if the other map contains that key. A NullPointerException or ClassCastException from
     * the other map's lookups means unequal.
     */
    @Override
    public final boolean equals(Object object) {
        boolean result = true;
        if (this == object) {
            return true;
        }
        if (!(object instanceof Map)) {
            return false;
        }
        Map<?, ?> omap = (Map) object;
        if (size() != omap.size()) {
            return false;
        }
        try {
            for (int i = 0; i < this.size; i++) {
                Object key = keyAt(i);
                Object mine = valueAt(i);
                Object theirs = omap.get(key);
                if (mine == null) {
                    if (theirs != null || !omap.containsKey(key)) {
                        return false;
                    }
                } else if (!mine.equals(theirs)) {
                    return false;
                }
            }
            return result;
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    /**
     * Sums each entry's stored key hash XOR its value hash (0 for null), the rule java.util.Map
     * specifies, so it agrees with other maps holding equal entries.
     */
    @Override
    public final int hashCode() {
        int index = 0;
        int[] hashArray = this.hashes;
        Object[] entries = this.array;
        int s = 0;
        int i = 1;
        while (index < this.size) {
            Object value = entries[i];
            int entryHash = hashArray[index];
            if (value != null) {
                entryHash ^= value.hashCode();
            }
            s += entryHash;
            index++;
            i += 2;
        }
        return s;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = keyAt(i);
            // A map that contains itself prints a placeholder instead of recursing into its own
            // toString.
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Created on first use and kept, so every view shares one helper.
     */
    private MapCollections getCollection() {
        if (this.mCollections == null) {
            this.mCollections = new ArrayMapCollections(this);
        }
        return this.mCollections;
    }

    /**
     * Grows once to fit size plus the incoming count, then adds each entry with put. Keys already
     * present make that count an overestimate.
     */
    @Override
    public final void putAll(Map map) {
        int N = this.size + map.size();
        if (this.hashes.length < N) {
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(N);
            if (this.size > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, this.size);
                System.arraycopy(oarray, 0, this.array, 0, this.size << 1);
            }
            freeArrays(ohashes, oarray, this.size);
        }
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Each view is created once and cached on the helper, so repeated calls return the same object
     * backed by this map.
     */
    @Override
    public final Set entrySet() {
        MapCollections collection = getCollection();
        if (collection.entrySetCache == null) {
            collection.entrySetCache = new EntrySet(collection);
        }
        return collection.entrySetCache;
    }

    @Override
    public final Set keySet() {
        MapCollections collection = getCollection();
        if (collection.keySetCache == null) {
            collection.keySetCache = new KeySet(collection);
        }
        return collection.keySetCache;
    }

    @Override
    public final Collection values() {
        MapCollections collection = getCollection();
        if (collection.valuesCache == null) {
            collection.valuesCache = new ValuesCollection(collection);
        }
        return collection.valuesCache;
    }
}
